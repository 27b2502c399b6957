package com.evlato.eagle.eagleapp;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evlato.eagle.eagleapp.DB.DAO.DaoReferencePoint;
import com.evlato.eagle.eagleapp.Model.PontoReferencia;

import java.util.List;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap mMap;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);


    }

    /**
     * Called when the map is ready: enables the location layer and centers the camera on the
     * last known location when permission is granted, then draws the reference points.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // setMyLocationEnabled throws SecurityException without this permission, so it stays
        // inside the check.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            try {
                // Get LocationManager object from System Service LOCATION_SERVICE
                LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
                // Get last known location
                Location myLocation = locationManager.getLastKnownLocation(locationManager.getBestProvider(new Criteria(), false));
                // Get latitude of the current location
                double latitude = myLocation.getLatitude();
                // Get longitude of the current location
                double longitude = myLocation.getLongitude();
                // Show the current location in Google Map
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10));

            }catch (Exception e){
                // Without a last known location the camera keeps its default position.
                Log.d("ErrorMap", e.toString());
            }
        }
        // Reference points are drawn whether or not location permission was granted.
        mMap = setarPontosReferenciaMapa(mMap);

    }

    private GoogleMap setarPontosReferenciaMapa(GoogleMap googleMap) {
        List<PontoReferencia> pontoReferenciaList = new DaoReferencePoint(getApplicationContext()).findAll();

        for (PontoReferencia pontoReferencia: pontoReferenciaList){
            // Coordinates are stored as strings. A non-numeric value makes parseDouble throw,
            // which ends the loop and leaves the remaining points undrawn.
            LatLng latLng = new LatLng(Double.parseDouble(pontoReferencia.getPoint().getLatitude()), Double.parseDouble(pontoReferencia.getPoint().getLongitude()));
            drawCircle(latLng, googleMap,pontoReferencia.getRaio());
            googleMap.addMarker(new MarkerOptions().position(latLng).title(pontoReferencia.getDescricao()));
        }

        return googleMap;

    }

    /**
     * CircleOptions radius is in meters, so raio is taken as meters.
     */
    private void drawCircle(LatLng latLng, GoogleMap googleMap, int raio) {

        CircleOptions options = new CircleOptions();

        // Specifying the center of the circle
        options.center(latLng);

        // Radius of the circle
        options.radius(raio);

        // Fill color of the circle
        options.fillColor(ContextCompat.getColor(this, R.color.colorAccentLigth));

        // Border width of the circle
        options.strokeWidth(1);

        // Adding the circle to the GoogleMap
       googleMap.addCircle(options);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow only closes this screen.
        if(item.getItemId()==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
