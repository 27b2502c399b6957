/*
 * Static helpers for location work: straight-line distances in meters via
 * Location.distanceBetween, a check that the GPS provider is on, a jump to the system location
 * settings, and runtime requests for fine-location permission, either direct or behind a
 * confirmation dialog. Both permission paths use the same request code, so one
 * onRequestPermissionsResult branch in the calling activity can handle them.
 */
package com.evlato.eagle.eagleapp.Service.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.evlato.eagle.eagleapp.Model.PontoReferencia;

import me.drakeet.materialdialog.MaterialDialog;

public class FuncoesGPS {
    /**
     * Returned to the activity's onRequestPermissionsResult so it can tell these permission
     * requests apart from others.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 128;
    /**
     * Static and shared: the button handlers dismiss whatever dialog this field holds when they
     * run, which is the one from the latest callDialog call.
     */
    private static MaterialDialog mMaterialDialog;

    /**
     * Returns 0 when the reference point has no coordinates; otherwise its latitude and longitude
     * strings are parsed, so a non-numeric string throws NumberFormatException here instead of
     * giving 0.
     */
    public static float calcularDistanciaPontoReferencia(Location location, PontoReferencia pontoReferencia){
        float[] result = new float[1];

        float distance = 0;

        if (pontoReferencia.getPoint() != null){
            // distanceBetween writes the distance in meters into result[0]; one slot is enough
            // because bearings are only written when the array is longer.
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    Double.parseDouble(pontoReferencia.getPoint().getLatitude()), Double.parseDouble(pontoReferencia.getPoint().getLongitude()), result);
            distance = result[0];
        }

        return distance;
    }

    public static float calcularDistancia(Location loc1, Location loc2){
        float[] result = new float[1];

        float distance = 0;

        // Any exception, such as a null location, is swallowed and reported as 0, the same value
        // two identical points give.
        try {
            Location.distanceBetween(loc1.getLatitude(), loc1.getLongitude(),
                    loc2.getLatitude(), loc2.getLongitude(), result);
            distance = result[0];
        } catch (Exception e){
            distance = 0;
        }

        return distance;
    }

    public static void openIntentToActiveGPS(Activity activity) {
        Toast.makeText(activity.getApplicationContext(),"Ative o GPS",Toast.LENGTH_LONG).show();
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 1 comes back to the activity's onActivityResult when the user leaves the
        // settings screen; GPS state is not rechecked here, so call isActiveLocation then.
        activity.startActivityForResult(myIntent, 1);
    }

    public static boolean isActiveLocation(Context context){
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network-based location being on still gives false.
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void callAccessLocation(Context context, Activity activity){
        // Does nothing if already granted; otherwise the system prompt runs asynchronously and
        // this method returns before the user answers.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(activity,permissions, REQUEST_PERMISSIONS_CODE);
        }
    }

    /**
     * Nothing is requested until the user taps the positive button; the negative button only
     * closes the dialog.
     */
    public static void callDialog(String message, final String[] permission, final Activity activity, Context context){

        mMaterialDialog = new MaterialDialog(context)
                .setTitle("Permissão")
                .setMessage(message)
                .setPositiveButton("Permitir", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(activity,permission, REQUEST_PERMISSIONS_CODE);
                        mMaterialDialog.dismiss();
                    }
                })
                .setNegativeButton("Negar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });

        mMaterialDialog.show();
    }

}
