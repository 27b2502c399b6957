/*
 * Shows a company's vehicles on a Google map, refreshes them on a timer, and lets the user inspect
 * one vehicle's route, speeding, stops and door events for a chosen day. onCreate loads the user,
 * fires one request for the latest positions and starts a background task that repeats it every
 * Macros.UPDATE_INTERVAL ms; each reply rebuilds veiculos and MapVeiculos and redraws markers
 * through onMapReady and setInMap. Tapping a vehicle marker fills the sliding panel from
 * MapVeiculos by plate, and the plate shown there plus the date field drive the four history
 * requests, whose cached results the sliders filter into marker lists.
 */
package com.evlato.eagle.eagleapp.Rastreador;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.evlato.eagle.eagleapp.Adapter.Interface.PontosCallback;
import com.evlato.eagle.eagleapp.DB.DAO.DaoUsuarioApp;
import com.evlato.eagle.eagleapp.Entity.Pontos;
import com.evlato.eagle.eagleapp.LoginActivity;
import com.evlato.eagle.eagleapp.Model.UsuarioApp;
import com.evlato.eagle.eagleapp.R;
import com.evlato.eagle.eagleapp.Rastreador.Fragments.ListAlertasF;
import com.evlato.eagle.eagleapp.Rastreador.Fragments.ListPontosF;
import com.evlato.eagle.eagleapp.Rastreador.Fragments.ListVeiculosF;
import com.evlato.eagle.eagleapp.Service.Config;
import com.evlato.eagle.eagleapp.Service.Macros;
import com.evlato.eagle.eagleapp.Service.Utils.FontManager;
import com.evlato.eagle.eagleapp.Service.Utils.FuncoesGPS;
import com.evlato.eagle.eagleapp.Service.Utils.GerarChaveAutenticacao;
import com.evlato.eagle.eagleapp.Service.Utils.ServiceConexaoInternet;
import com.evlato.eagle.eagleapp.Service.Utils.ToastManager;
import com.evlato.eagle.eagleapp.Service.Volley.BuscarCountAlertasService;
import com.evlato.eagle.eagleapp.Service.Volley.BuscarVeiculosService;
import com.evlato.eagle.eagleapp.Service.Volley.FilaVolley;
import com.evlato.eagle.eagleapp.Service.Volley.VolleyFormatJson;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own map-ready callback, marker-click handler, drawer-item handler and
 * LocationListener, so all of those callbacks below run on this instance and share its fields.
 */
public class MainRastreadorActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener, LocationListener {

    private Toolbar toolbar;
    private Typeface font;

    public UsuarioApp usuarioApp;
    private DrawerLayout drawer;
    public SearchView search;

    private NavigationView navigationView;

    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    private ImageView iv_logo;
    private TextView tv_head_empresa;
    private TextView tv_head_user;
    /**
     * Rows of the vehicle list built in callVolley, each a 16-item list: 0 vecodigo, 1
     * description, 2 plate, 4 and 5 latitude and longitude, 6 direction code as text, 7 ignition
     * where 1 means on, 8 type letter, 9 prefix, 10 company, 11 driver, 12 total km, 14 helper, 15
     * last address. The whole list is replaced on each successful reply, and it stays null until
     * the first one.
     */
    public ArrayList veiculos;
    /**
     * The same row lists keyed by plate text. Vehicle markers carry the plate as their snippet,
     * which is how onMarkerClick finds a row; a duplicate plate keeps only the later row.
     */
    public Map<String, ArrayList> MapVeiculos;
    /**
     * Null until onMapReady runs, so every map call before then would fail.
     */
    private GoogleMap mMap;

    /**
     * Vehicle markers keyed by plate; setInMap removes them all and rebuilds the map on every
     * redraw.
     */
    private Map<String, Marker> markersVeiculos = new HashMap<>();
    /**
     * Overlay markers for speeding, stops and door events. Each show method removes the old
     * markers and starts a fresh list, so at most one set per kind is on the map.
     */
    private ArrayList<Marker> markersExcessoVelocidade= new ArrayList<>();
    private ArrayList<Marker> markersParadas= new ArrayList<>();
    private ArrayList<Marker> markersAcionamentoPortas= new ArrayList<>();

    /**
     * Sent as "idveic" in each position request; when it is not 0, setInMap also warns about
     * vehicles reported at latitude 0.
     */
    private int id_veic;

    private TextView tvOpcoes;
    private CardView bt_opcoes;

    /**
     * Same order as the pages built in setupViewPager: vehicles, points, alerts.
     */
    private int[] tabIcons = {
            R.drawable.ic_truck_black,
            R.drawable.ic_place_black_24dp,
            R.drawable.ic_warning_black_24dp
    };

    private TextView tv_empresa;
    private TextView tv_placa;
    private TextView tv_descricao;
    private TextView tv_ajudante;
    private TextView tv_motorista;
    private TextView tv_kms_rodados;
    private TextView tv_rl_opcoes;
    private RelativeLayout rl_p_opcoes;
    private RelativeLayout rl_painel;
    SlidingUpPanelLayout mSlidingPanel;
    private ImageView minimizar_menu_opc;
    private ImageView close_menu_opc;
    private RecyclerView recyclerView;
    /**
     * True while the options panel is minimized to a strip; together with menu_open it stops map
     * taps, fade taps and marker taps from closing or refilling the panel.
     */
    private boolean is_visualizing = false;
    private RelativeLayout rl_pontos_toolbar;
    private TextView titletoolbar;
    private Button btnClose, btnBack;
    private EditText bt_data;
    private Calendar myCalendar;
    private LinearLayout rl_recycler;
    public Boolean updateToGone = false;
    private CheckBox ck_rota;
    private CheckBox ck_paradas;
    private CheckBox ck_velocidades;
    private CheckBox ck_portas;
    LocationManager locationManager;
    /**
     * Start-of-route marker, always added in the same reply that sets rota_polilyne, so the two
     * are removed together.
     */
    private Marker mk_ini_rota;
    private TextView ck_display_paradas;
    private SeekBar sk_dist_paradas;
    private SeekBar sk_dist_portas;
    private TextView ck_display_portas;
    private TextView ck_display_velocidade;
    private SeekBar sk_dist_velocidade;

    private RelativeLayout rl_p_informacoes;
    /**
     * Pager pages; index 0 must stay the ListVeiculosF because the drawer listener casts it.
     */
    private ArrayList<Fragment> frags;
    /**
     * Route line of the last route fetch; rota and closeMenuOpcoes remove it from the map.
     */
    private Polyline rota_polilyne;
    /**
     * JSONObjects from the last speed fetch. Moving the slider filters this cached list again
     * without a new request.
     */
    private ArrayList excessosVelocidade;
    /**
     * Newest polling task; startTask reassigns it on each cycle, so cancelling it stops the chain.
     */
    private AsyncTaskAtualizarVeiculos runner;
    /**
     * JSONObjects from the last stops fetch; null until the first fetch, which showParadas checks.
     */
    private ArrayList temposParrados;
    private BuscarVeiculosService buscarVeiculosService;
    private BuscarCountAlertasService buscarCountAlertasService;
    /**
     * True while the options view of the panel is open; map and fade taps then leave the panel
     * alone.
     */
    private boolean menu_open;
    /**
     * JSONObjects from the last door-event fetch, filtered by the door slider.
     */
    private ArrayList acionamentoPortas;
    /**
     * Reference to this activity used to finish it from inside listeners and error handlers.
     */
    private MainRastreadorActivity act;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d("entra ", "sim");
        setContentView(R.layout.activity_main_rastreador);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Icon font whose glyphs the options label and the logout button show as text.
        font = FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf");

        rl_p_informacoes = (RelativeLayout) findViewById(R.id.rl_p_informacoes);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_rastreador);
        rl_recycler = (LinearLayout) findViewById(R.id.rl_recycler_pontos);
        search = findViewById(R.id.search);
        titletoolbar = findViewById(R.id.title_toolbar);
        rl_pontos_toolbar = findViewById(R.id.rl_pontos_toolbar);
        btnBack = findViewById(R.id.btn_back);
        btnClose = findViewById(R.id.btn_top_down);
        // Set before setUser because error paths reached later finish the activity through act.
        act = this;
        // Must run first: every later step reads usuarioApp, and setUser finishes the activity
        // when the user cannot be loaded.
        setUser();
        // Without a user setUser has already finished the activity; nothing more is built.
        if (usuarioApp == null) return;

        // The offset and type tables have to exist before any reply can be drawn by personalize.
        initMapa();
        // First position request; criarMapa then starts the polling task, whose first cycle also
        // requests at once.
        callVolley(usuarioApp);
        // Builds the drawer and its tab pages; the pages are created with the user code, so
        // usuarioApp must be set.
        menuDrawer();
        // Requests the map and starts the polling chain together; drawing waits for both, as
        // explained in onMapReady.
        criarMapa();
        // Panel views must be found before menuUpOpcoes, whose handlers call
        // closePainelInformacoes and resize rl_painel.
        menuUpVeiculo();
        menuUpOpcoes();
        // Asks for location permission and for location to be switched on when either is missing.
        gpsChecks();

        Log.d("depois ", "koko");
        // Closing the points toolbar brings the action bar back, collapses the panel and turns the
        // my-location layer on again.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View view) {
                rl_pontos_toolbar.setVisibility(View.GONE);
                mMap.setMyLocationEnabled(true);
                getSupportActionBar().show();
                closePainelInformacoes();
            }
        });

        // Same as close, and also reopens the drawer so the user returns to the list they came
        // from.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View view) {
                rl_pontos_toolbar.setVisibility(View.GONE);
                getSupportActionBar().show();
                closePainelInformacoes();
                mMap.setMyLocationEnabled(true);
                draweOpen();
            }
        });

        // Makes the window resize when the keyboard opens, so search fields in the drawer stay
        // visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The vehicle picked in VeiculosActivity (0 = whole fleet) is what the next poll asks for.
        id_veic = getSharedPreferences("id_veic_selecionado", Context.MODE_PRIVATE).getInt("id_veic_selecionado", 0);
    }

    // Ends the polling chain with the activity; otherwise it keeps fetching for a finished screen.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the task's sleep; the InterruptedException path then returns
        // before startTask, so no further cycle is queued.
        if (runner != null)
            runner.cancel(true);
    }

    /**
     * Only request code 1 with RESULT_OK is handled; an extra "finish" equal to "true" closes the
     * drawers, anything else leaves them as they are.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent retorno) {
        super.onActivityResult(requestCode, resultCode, retorno);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String nome = retorno.getStringExtra("finish");
                Log.d("nome ", nome + "");
                if (nome.equals("true"))
                    drawerHide();
            }
        }
    }

    /**
     * getMapAsync calls onMapReady later on the main thread; the polling started here may answer
     * before or after that.
     */
    private void criarMapa() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_rastreador);
        mapFragment.getMapAsync(this);
        startTask();
    }

    /**
     * Runs on every return to the foreground, so the header is bound again and the logo downloaded
     * again each time; it reads usuarioApp, which onCreate loaded.
     */
    protected void onStart() {
        super.onStart();
        drawerHeader();
    }

    /**
     * Sets up the drawer toggle and a second listener that keeps the vehicle page in step with the
     * latest data.
     */
    private void menuDrawer() {

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_rastreador);

        // Opening the drawer also closes the options menu, which removes all overlay markers and
        // the route line.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                closeMenuOpcoes();
            }

        };

        // The toggle goes in through setDrawerListener and the page listener below through
        // addDrawerListener, so both get every drawer event.
        drawer.setDrawerListener(toggle);
        // Makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();

        drawerBody();

        drawer.addDrawerListener(
                new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // frags index 0 must be the ListVeiculosF, as set up in setupViewPager.
                        // Once vehicles are loaded, every opening hands over the latest list with
                        // the map and the drawer its rows need.
                        if(veiculos == null && ((ListVeiculosF) frags.get(0)).mVAdapter != null) {
                            ((ListVeiculosF) frags.get(0)).mVAdapter.notifyDataSetChanged();
                        }
                         else if(veiculos != null) {
                            ((ListVeiculosF) frags.get(0)).setAttr(veiculos, mMap, drawer);
                            ((ListVeiculosF) frags.get(0)).mVAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // Hide the keyboard when the drawer closes
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Uses the drawer's window token, which belongs to the same window as any
                        // field that had focus in it.
                        imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {
                    }

                }
        );

    }

    private void drawerBody() {

        // navigationView is only assigned in onStart (drawerHeader), after this runs from onCreate.
        tabMenu((NavigationView) findViewById(R.id.nav_rastreador));

    }

    /**
     * Binds the drawer header to the loaded user and wires logout and item selection.
     */
    private void drawerHeader() {

        navigationView = (NavigationView) findViewById(R.id.nav_rastreador);

        TextView btLogout = (TextView) navigationView.getHeaderView(0).findViewById(R.id.bt_logout);
        iv_logo = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.iv_logo);
        tv_head_empresa = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_empresa_desc);
        // Company name shown in the header; the user name follows with a label.
        tv_head_empresa.setText(usuarioApp.getClnome().toString());
        tv_head_user = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tv_user);
        tv_head_user.setText("Usuário: " + usuarioApp.getUsuanome());
        // The logo path is appended to Config.ROOT_URL and fetched off the main thread; a failed
        // download leaves the image view unchanged.
        new MainRastreadorActivity.DownloadImageFromInternet((ImageView) navigationView.getHeaderView(0).findViewById(R.id.iv_logo))
                .execute(Config.ROOT_URL + "/" + usuarioApp.getUsaimage());
        btLogout.setTypeface(FontManager.getTypeface(getApplicationContext(), "fonts/fontawesome-webfont.ttf"));
        btLogout.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the saved login, opens the login screen and finishes this
                // activity.
                SharedPreferences sp = getApplicationContext().getSharedPreferences("pref_login", Context.MODE_PRIVATE);
                // commit writes synchronously, so the login screen never reads the old values.
                sp.edit().clear().commit();
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                act.finish();
            }
        }));
        // Drawer items go to onNavigationItemSelected on this activity.
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Loads the user by the "usuario_app_id" extra. Any exception, including a missing extras
     * bundle, clears the saved login and finishes; usuarioApp then stays null, which onCreate
     * checks before building anything.
     */
    public void setUser() {

        try {

            usuarioApp = new DaoUsuarioApp(getApplicationContext()).findById(getIntent().getExtras().getInt("usuario_app_id"));

        } catch (Exception e) {

            SharedPreferences sp = getApplicationContext().getSharedPreferences("pref_login", Context.MODE_PRIVATE);
            sp.edit().clear().commit();
            this.finish();

        }

    }

    /**
     * Finds the vehicle info views of the sliding panel and wires the button that switches to
     * options.
     */
    private void menuUpVeiculo() {

        // The panel must be found first, because handlers set up later collapse it.
        loadSlideUpPanel();

        tvOpcoes = (TextView) findViewById(R.id.tv_opcoes);
        tvOpcoes.setTypeface(font);

        tv_empresa = (TextView) findViewById(R.id.tv_empresa);
        tv_placa = (TextView) findViewById(R.id.tv_placa);
        tv_descricao = (TextView) findViewById(R.id.tv_descricao);
        tv_motorista = (TextView) findViewById(R.id.tv_motorista);
        tv_kms_rodados = (TextView) findViewById(R.id.tv_kms_rodados);
        tv_ajudante = (TextView) findViewById(R.id.tv_ajudante);

        bt_opcoes = (CardView) findViewById(R.id.bt_opcoes);
        rl_p_opcoes = (RelativeLayout) findViewById(R.id.rl_p_opcoes);
        rl_painel = (RelativeLayout) findViewById(R.id.rl_painel);

        bt_opcoes.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the panel from vehicle info to options. menu_open keeps map and fade
                // taps from collapsing it.
                rl_p_opcoes.setVisibility(View.VISIBLE);
                rl_p_informacoes.setVisibility(View.GONE);
                menu_open = true;
            }
        }));

    }

    /**
     * Wires the options view: minimize and close buttons, the date field, the four overlay
     * checkboxes and their threshold sliders.
     */
    private void menuUpOpcoes() {

        minimizar_menu_opc = (ImageView) findViewById(R.id.minimizar_menu_veic);
        minimizar_menu_opc.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggle: an open menu shrinks to a 40 dp strip, hides the recycler and sets
                // is_visualizing so taps don't close it while the user looks at overlays; a second
                // tap restores full height.
                if (menu_open) {

                    setPainerHeight(40);
                    menu_open = false;
                    is_visualizing = true;
                    rl_recycler.setVisibility(View.GONE);
                    minimizar_menu_opc.setImageResource(R.mipmap.ic_menu_right);

                } else {

                    setPainerHeightWrapContent();
                    menu_open = true;
                    is_visualizing = false;
                    minimizar_menu_opc.setImageResource(R.mipmap.ic_menu_down);

                }

            }
        }));

        close_menu_opc = (ImageView) findViewById(R.id.close_menu_veic);
        // Closing ends the whole options session, removing overlays and route and collapsing the
        // panel.
        close_menu_opc.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                closeMenuOpcoes();

            }
        }));

        bt_data = (EditText) findViewById(R.id.bt_data);
        CardView card_data = (CardView) findViewById(R.id.card_data);
        // The calendar starts at the current date, so the first history requests cover today.
        myCalendar = Calendar.getInstance();
        // bt_data has to be found before this, because updateLabel writes into it.
        updateLabel();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The route is always refetched, but rota() only draws when its box is checked.
                // Speeds, stops and doors are refetched only when their boxes are checked, and
                // their old markers are replaced once the new data is drawn.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
                rota();
                if(ck_velocidades.isChecked()) {
                    excessoVelocidade();
                }
                if(ck_paradas.isChecked()) {
                    paradas();
                }
                if(ck_portas.isChecked()) {
                    acionamentoPortas();
                }
            }

        };

        // The card and the field open the same picker, preset to the date currently chosen.
        card_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DatePickerDialog(MainRastreadorActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        bt_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DatePickerDialog(MainRastreadorActivity.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        ck_rota = (CheckBox) findViewById(R.id.ck_rota);
        // Both checking and unchecking call rota; unchecking only removes the line, checking also
        // refetches.
        ck_rota.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                rota();

            }
        });

        tv_rl_opcoes = (TextView) findViewById(R.id.tv_rl_opcoes);

        ck_paradas = (CheckBox) findViewById(R.id.ck_paradas);
        // Old stop markers are always cleared; a new request is made only when the box becomes
        // checked.
        ck_paradas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                removeMarkersParadas();

                if(b)
                    paradas();

            }
        });

        ck_display_paradas = (TextView) findViewById(R.id.ck_display_paradas);

        sk_dist_paradas = (SeekBar) findViewById(R.id.sk_dist_paradas);
        // Slider index to minutes for the label; showParadas maps the same index to the same
        // minutes and then to seconds, so progress 4 shows "30 m" and filters stops above 1800 s.
        sk_dist_paradas.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {

                // An index outside 0 to 5 leaves the label as " m", while showParadas falls back
                // to 10 minutes.
                String s = "";

                switch (progress) {
                    case 0:
                        s = "1";
                        break;
                    case 1:
                        s = "5";
                        break;
                    case 2:
                        s = "10";
                        break;
                    case 3:
                        s = "15";
                        break;
                    case 4:
                        s = "30";
                        break;
                    case 5:
                        s = "60";
                        break;
                    default:
                        break;
                }

                ck_display_paradas.setText(s + " m");

                // Only redraws from the cached stops list; no new request is made for a slider
                // move.
                if(ck_paradas.isChecked())
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showParadas(progress);
                        }
                    });

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ck_velocidades = (CheckBox) findViewById(R.id.ck_velocidade);
        // Same pattern as stops: clear speed markers, refetch only when checked.
        ck_velocidades.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                removeMarkersExcessoVelocidade();

                if(b)
                    excessoVelocidade();

            }
        });

        ck_display_velocidade = (TextView) findViewById(R.id.ck_display_velocidade);

        sk_dist_velocidade = (SeekBar) findViewById(R.id.sk_dist_velocidade);
        sk_dist_velocidade.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Index to speed limit in km/h for the label; showExcessoVelocidade uses the same
            // table, so progress 2 shows "100" and marks speeds above 100.
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {

                String s = "";

                switch (progress) {
                    case 0:
                        s = "50";
                        break;
                    case 1:
                        s = "80";
                        break;
                    case 2:
                        s = "100";
                        break;
                    case 3:
                        s = "120";
                        break;
                    default:
                        break;
                }

                ck_display_velocidade.setText(s + " km'h");

                // Redraws from the cached speed list only when the box is checked.
                if(ck_velocidades.isChecked())
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showExcessoVelocidade(progress);
                        }
                    });


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ck_portas = (CheckBox) findViewById(R.id.ck_portas);
        // Same pattern for door events: clear, and refetch only when checked.
        ck_portas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                removeMarkersAcionamentoPortas();

                if(b)
                    acionamentoPortas();

            }
        });

        ck_display_portas = (TextView) findViewById(R.id.ck_display_portas);

        sk_dist_portas = (SeekBar) findViewById(R.id.sk_dist_portas);
        sk_dist_portas.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {

                // Shows the door number, one more than the slider index; showAcionamentoPortas
                // turns the index into the event code to match.
                ck_display_portas.setText(String.valueOf(progress+1));

                if(ck_portas.isChecked())
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAcionamentoPortas(progress);
                        }
                    });

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Removes any drawn route and fetches it again only while its box is checked, so unchecking
     * just clears the map.
     */
    private void rota() {

        // A non-null line means the start marker was added too, since both come from the same
        // reply.
        if(rota_polilyne != null) {
            rota_polilyne.remove();
            mk_ini_rota.remove();
        }

        if (ck_rota.isChecked()) {
            volleyRastro(usuarioApp);
        }
    }

    /**
     * The list is reset before the request because the reply appends to it; the old markers stay
     * until the reply's redraw replaces them.
     */
    private void excessoVelocidade() {

        excessosVelocidade = new ArrayList();
        volleyExcessoVelocidade(usuarioApp);

    }

    /**
     * Same reset-then-fetch step for stops; the reply appends to the fresh list.
     */
    private void paradas() {

        temposParrados = new ArrayList();
        volleyParadas(usuarioApp);

    }

    /**
     * Same reset-then-fetch step for door events.
     */
    private void acionamentoPortas() {

        acionamentoPortas = new ArrayList();
        volleyAcionamentoPortas(usuarioApp);

    }

    /**
     * Redraws speed markers from the cached list for the slider index; index 0 to 3 gives a 50,
     * 80, 100 or 120 limit, and any other index falls back to 50.
     */
    private void showExcessoVelocidade(int value) {

        // Clears the previous set before a new list replaces the reference, so no marker is left
        // without a list that can remove it.
        removeMarkersExcessoVelocidade();
        markersExcessoVelocidade = new ArrayList<>();

        int limite = 0;

        switch (value) {
            case 0:
                limite = 50;
                break;
            case 1:
                limite = 80;
                break;
            case 2:
                limite = 100;
                break;
            case 3:
                limite = 120;
                break;
            default:
                limite = 50;
                break;
        }

        for (int x = 0; x < excessosVelocidade.size(); x++) {

            JSONObject obj = (JSONObject) excessosVelocidade.get(x);

            try {

                // The speed arrives as text and is parsed to an int before the comparison.
                int velocidade = Integer.parseInt(obj.getString("velocidade"));

                // Strictly greater: with limit 80, a record at 80 gets no marker and one at 81
                // does.
                if(limite < velocidade) {

                    // "posicao" holds latitude and longitude as one comma-separated text, split
                    // into two doubles.
                    String[] coord = obj.getString("posicao").split(",");
                    LatLng latLng = new LatLng(Double.parseDouble(coord[0]), Double.parseDouble(coord[1]));
                    int id = getResources().getIdentifier("ic_excesso_velocidade", "mipmap", getPackageName());
                    // decodeResource gives an immutable bitmap, so it is copied as a mutable
                    // ARGB_8888 one before a Canvas can draw the speed onto it.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id).copy(Bitmap.Config.ARGB_8888, true);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.FILL);
                    // Larger text above KitKat, smaller on KitKat and older.
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                        paint.setTextSize(50);
                    else
                        paint.setTextSize(33);

                    // With a limit of 100 or 120 every shown speed has at least three digits, so
                    // the text starts 10 px further left to stay on the icon.
                    if(limite >= 100)
                        canvas.drawText(obj.getString("velocidade"), 30, 89, paint);
                    else
                        canvas.drawText(obj.getString("velocidade"), 40, 89, paint);

                    // Anchored at the center so the icon sits on the recorded position.
                    Marker mk_excesso_velocidade = mMap.addMarker(new MarkerOptions().position(latLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.5f));

                    markersExcessoVelocidade.add(mk_excesso_velocidade);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Removes the markers from the map only; the list object stays until the next show call
     * replaces it.
     */
    private void removeMarkersExcessoVelocidade() {

        for(Marker m: markersExcessoVelocidade) {
            m.remove();
        }

    }

    /**
     * Removes stop markers from the map; the list itself is replaced by showParadas.
     */
    private void removeMarkersParadas() {

        for(Marker m: markersParadas) {
            m.remove();
        }

    }

    /**
     * Removes door-event markers from the map; the list itself is replaced by
     * showAcionamentoPortas.
     */
    private void removeMarkersAcionamentoPortas() {

        for(Marker m: markersAcionamentoPortas) {
            m.remove();
        }

    }

    /**
     * Redraws stop markers for the slider index; each index selects minutes from the same table as
     * the label, and index 1 means 5 minutes.
     */
    private void showParadas(int value) {

        removeMarkersParadas();
        markersParadas = new ArrayList<>();

        int limite = 0;

        switch (value) {
            case 0:
                limite = 1;
                break;
            case 1:
                limite = 5;
                break;
            case 2:
                limite = 10;
                break;
            case 3:
                limite = 15;
                break;
            case 4:
                limite = 30;
                break;
            case 5:
                limite = 60;
                break;
            default:
                limite = 10;
                break;
        }

        // The records count seconds, so minutes are converted: 5 becomes 300, and a stop of 420
        // seconds passes while one of 300 does not.
        limite *= 60;

        // Null until the first stops fetch, so a redraw before then draws nothing.
        if(temposParrados != null) {

            for (int x = 0; x < temposParrados.size(); x++) {

                JSONObject obj = (JSONObject) temposParrados.get(x);

                try {

                    int tempo = Integer.parseInt(obj.getString("segundos"));

                    if (limite < tempo && !obj.getString("resumido").equals(null)) {

                        // Stop records carry numeric "lat" and "lng" fields, unlike speed records,
                        // which use the "posicao" text.
                        LatLng latLng = new LatLng(obj.getDouble("lat"), obj.getDouble("lng"));
                        // Stops reuse the speed icon, with the "resumido" text drawn onto it.
                        int id = getResources().getIdentifier("ic_excesso_velocidade", "mipmap", getPackageName());
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id).copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        paint.setColor(Color.BLACK);
                        paint.setStyle(Paint.Style.FILL);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                            paint.setTextSize(40);
                        else
                            paint.setTextSize(23);

                        String tempo2 = obj.getString("diferenca");

                        // Shortens the duration text: "2 hora(s), 15 minuto(s)" becomes "2h
                        // 15min".
                        tempo2 = tempo2.replace(" hora(s),", "h");
                        tempo2 = tempo2.replace(" minuto(s)", "min");

                        String data = obj.getString("data");

                        // Removes every occurrence of the five characters at positions 5 to 9 of
                        // "data", and the next line keeps the first 11 characters of what remains.
                        data = data.replace(data.substring(5, 10), "");

                        String infos = "Quando: " + data.substring(0, 11) + "\n";

                        infos +=    "Tempo Parado: " + tempo2 + "\n" +
                                    "Local: " + obj.getString("endereco");

                        canvas.drawText(obj.getString("resumido"), 30, 89, paint);

                        // A title makes the custom info window adapter show title and snippet for
                        // this marker when tapped.
                        Marker mk_tempo_parado = mMap.addMarker(new MarkerOptions().position(latLng)
                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.5f)
                                .title("Informações da Parada").snippet(infos));

                        markersParadas.add(mk_tempo_parado);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Redraws door-event markers for the slider index: 0 to 3 match event codes 14, 16, 18 and 20,
     * and any other index keeps 14.
     */
    private void showAcionamentoPortas(int value) {

        removeMarkersAcionamentoPortas();
        markersAcionamentoPortas = new ArrayList<>();

        int motivo = 14;

        switch (value) {
            case 0:
                motivo = 14;
                break;
            case 1:
                motivo = 16;
                break;
            case 2:
                motivo = 18;
                break;
            case 3:
                motivo = 20;
                break;
            default:
                break;
        }

        for (int x = 0; x < acionamentoPortas.size(); x++) {

            JSONObject obj = (JSONObject) acionamentoPortas.get(x);

            try {

                int motivo_atual = Integer.parseInt(obj.getString("bimotivotransmissao"));

                // Only records whose "bimotivotransmissao" equals the selected code get a marker;
                // progress 1 selects code 16 and shows "Porta: 2".
                if(motivo == motivo_atual) {

                    String[] coord = obj.getString("posicao").split(",");
                    LatLng latLng = new LatLng(Double.parseDouble(coord[0]), Double.parseDouble(coord[1]));
                    // This icon comes from drawable, unlike the mipmap icons of speed and stops.
                    int id = getResources().getIdentifier("ic_acionamento_porta" , "drawable", getPackageName());
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id).copy(Bitmap.Config.ARGB_8888, true);

                    String snippet = "";

                    snippet += "Porta: " + String.valueOf(1+value) + "\n" +
                            "Quando: " + obj.getString("data") + "\n" +
                            "Local: " + obj.getString("endereco");

                    // The icon is scaled to 135 by 135 px without filtering before it becomes the
                    // marker image.
                    Marker mk_portas = mMap.addMarker(new MarkerOptions().position(latLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(bitmap, 135, 135, false))).anchor(0.5f, 0.5f)
                            .title("Acionamento de Portas").snippet(snippet));

                    markersAcionamentoPortas.add(mk_portas);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Writes the chosen date as dd/MM/yyyy; the history requests send this text with " 00:00:00"
     * and " 23:59:59" appended, so changing the pattern changes what the server receives.
     * Locale.US keeps the digits ASCII.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        bt_data.setText(sdf.format(myCalendar.getTime()));

    }

    private void loadSlideUpPanel() {

        mSlidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // With touch off the panel moves only through setPanelState calls in this class.
        mSlidingPanel.setTouchEnabled(false);
        // A tap on the faded area collapses the panel unless options are open or minimized.
        mSlidingPanel.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!is_visualizing && !menu_open)
                    closePainelInformacoes();

            }
        });

        mSlidingPanel.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

                // Slides come only from setPanelState (touch is off). Collapsing here would undo
                // the expansion of a marker tap, and setPanelState aborts a running slide, which
                // calls this listener again, without end.

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                // Every collapse resets the panel to wrap-content height, so a 40 dp strip from
                // minimizing does not carry over to the next expansion.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {

                    setPainerHeightWrapContent();

                }

            }
        });

    }

    /**
     * Handles drawer items; each network option first checks connectivity and shows a warning
     * toast when offline.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if(id == R.id.rast_veiculos) {

                if (ServiceConexaoInternet.isOnline(getApplicationContext())) {
                    // Hands the vehicle fetch to BuscarVeiculosService with VeiculosActivity as
                    // the screen to open.
                    buscarVeiculosService = new BuscarVeiculosService(this, usuarioApp, VeiculosActivity.class);
                    buscarVeiculosService.callVolley(usuarioApp);
                } else
                    ToastManager.showWarning(getApplicationContext(), "Você está desconectado da internet!");

        } else if(id == R.id.rast_alertas) {

            if (ServiceConexaoInternet.isOnline(getApplicationContext())) {
                // Only constructs the alerts service; it gets the activity and the user.
                buscarCountAlertasService = new BuscarCountAlertasService(this, usuarioApp);
            } else
                ToastManager.showWarning(getApplicationContext(), "Você está desconectado da internet!");

        } else if(id == R.id.rast_open_map) {

            // The user is passed to the full map screen as JSON text built by Gson.
            Gson gson = new Gson();
            String json = gson.toJson(usuarioApp);
            Intent intent = new Intent(getApplicationContext(), MapsRastreadorActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("usuario_app", json);
            if (ServiceConexaoInternet.isOnline(getApplicationContext())) {
                startActivity(intent);
            } else
                ToastManager.showWarning(getApplicationContext(), "Você está desconectado da internet!");

        }

        // Every item closes the drawer, and returning true marks the item as selected.
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout_rastreador);
        drawer.closeDrawer(GravityCompat.START);

        return true;

    }

    /**
     * Permission and location switch are checked separately, so either prompt can appear alone.
     */
    private void gpsChecks() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            FuncoesGPS.callAccessLocation(getApplicationContext(), this);
        }

        if (!FuncoesGPS.isActiveLocation(getApplicationContext())) {
            FuncoesGPS.openIntentToActiveGPS(this);
        }

    }

    /**
     * The argument only feeds the text the task returns; the real wait is Macros.UPDATE_INTERVAL
     * in doInBackground.
     */
    private void startTask() {
        // configure the AsyncTask
        runner = new AsyncTaskAtualizarVeiculos();
        runner.execute(String.valueOf(Macros.UPDATE_INTERVAL / 1000));

    }

    /**
     * The menu list is the NavigationView's first child; its scrollbar is hidden when both exist.
     */
    private void disableNavigationViewScrollbars(NavigationView navigationView) {

        if (navigationView != null) {
            NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
            if (navigationMenuView != null) {
                navigationMenuView.setVerticalScrollBarEnabled(false);
            }
        }

    }

    /**
     * Builds the pager pages and links the tab strip to them, then sets the icons that stand in
     * for titles.
     */
    private void tabMenu(NavigationView nav) {

        disableNavigationViewScrollbars(nav);

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs_rastreador);
        viewPager = (ViewPager) findViewById(R.id.viewpager_rastreador);

        setupViewPager(viewPager);

        // Give the TabLayout the ViewPager
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

    }

    /**
     * Turns each JSON object into a Pontos with the last two constructor arguments fixed to "" and
     * false. An empty array gives an empty list; a missing field throws JSONException and aborts
     * the whole conversion.
     */
    private List<Pontos> convertJsontoList(JSONArray array) throws JSONException {
        List<Pontos> pontos = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);

            int pocodigo = obj.getInt("pocodigo");
            int pocodigocliente = obj.getInt("pocodigocliente");
            String pocodigoexterno = obj.getString("pocodigoexterno");
            String podescricao = obj.getString("podescricao");
            Double polatitude = obj.getDouble("polatitude");
            Double polongitude = obj.getDouble("polongitude");
            String poendereco = obj.getString("poendereco");
            String potipo = obj.getString("potipo");

            Pontos pontos1 = new Pontos(pocodigo, pocodigoexterno, podescricao, pocodigocliente, potipo, polatitude, polongitude, poendereco, "", false);
            pontos.add(pontos1);
        }

        return pontos;
    }

    /**
     * Posts the user code and a fresh token as JSON and hands three converted lists to the
     * callback.
     */
    void requestPontos(final PontosCallback callback) throws JSONException {

        final JSONObject param = new JSONObject();
        GerarChaveAutenticacao authkEY = new GerarChaveAutenticacao();
        param.put("token", authkEY.gerarChave());
        param.put("idusuarioapp", usuarioApp.getUsacodigo());

        Log.d("requestvalues ", param.toString());

        // Creating volley request obj
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Config.BUSCAR_PONTOS, param,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        JSONArray referencia, entregas, pontos_lista;

                        try {
                            referencia = response.getJSONArray("referencia");
                            pontos_lista  = response.getJSONArray("coleta");
                            entregas = response.getJSONArray("entrega");


                            // Lists go to the callback in the order "referencia", "coleta",
                            // "entrega"; if any array is missing, the callback is not called.
                            callback.pontosRequest(convertJsontoList(referencia),convertJsontoList(pontos_lista), convertJsontoList(entregas));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }catch (IndexOutOfBoundsException e) {
                            Log.d("nao_baixou ", "sim");
                        }
                    }
                }, new Response.ErrorListener() {

            // Network errors are ignored, so on failure the callback never runs.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }

        ) {
            // Declares JSON for both the request body and the expected reply.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        // Adding request to request queue
        FilaVolley.get(getApplicationContext()).add(jsonObjReq);


    }

    /**
     * Builds the three pages in a fixed order that the drawer listener and setupTabIcons depend
     * on.
     */
    private void setupViewPager(ViewPager viewPager) {
        frags = new ArrayList<Fragment>();
        frags.add(new ListVeiculosF(this));
        frags.add(new ListPontosF(this, usuarioApp.getUsacodigo()));
        frags.add(new ListAlertasF(this, usuarioApp.getUsacodigo()));
        // After a re-creation the pager shows the fragments the system restored, under
        // FragmentPagerAdapter's tags, so frags must hold those.
        for (int i = 0; i < frags.size(); i++) {
            Fragment restaurado = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
            if (restaurado != null)
                frags.set(i, restaurado);
        }

        // Pages are added in frags order, so pager position i shows frags.get(i).
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(frags.get(0), "");

        adapter.addFrag(frags.get(1), "");

        adapter.addFrag(frags.get(2), "");

        viewPager.setAdapter(adapter);
    }

    /**
     * Tabs have empty titles, so these icons identify the pages; alpha 150 of 255 dims them.
     */
    private void setupTabIcons() {

        tabLayout.getTabAt(0).setIcon(tabIcons[0]);
        tabLayout.getTabAt(0).getIcon().setAlpha(150);

        tabLayout.getTabAt(1).setIcon(tabIcons[1]);
        tabLayout.getTabAt(1).getIcon().setAlpha(150);

        tabLayout.getTabAt(2).setIcon(tabIcons[2]);
        tabLayout.getTabAt(2).getIcon().setAlpha(150);

    }

    /**
     * Keeps pages and titles in two parallel lists; addFrag appends to both, so position i matches
     * in each.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Called once by the map fragment and again by callVolley after every successful reply, so
     * this setup, listeners included, repeats on each refresh.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        mMap.setOnMarkerClickListener(this);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.setTrafficEnabled(true);

        // Top padding in pixels keeps map controls and the camera center clear of the toolbar;
        // older devices get less.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
            mMap.setPadding(0,160,0,0);
        else
            mMap.setPadding(0,75,0,0);

        // Whichever comes last, map or first reply, draws the vehicles: the reply calls this
        // method once mMap exists, and a map that becomes ready after a reply finds acabou already
        // true.
        if(acabou)
            setInMap();
        else {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED && FuncoesGPS.isActiveLocation(getApplicationContext())) {
                    mMap.setMyLocationEnabled(true);
                    LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
                    try {
                        // getLastKnownLocation can return null, and the NullPointerException that
                        // follows is caught so the camera goes to the fixed fallback point.
                        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(location.getLatitude(), location.getLongitude()), 16));
                    } catch (Exception e) {

                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(-27.100206, -52.627029), 16));

                    }
                } else {

                    // Without permission or with location off, the camera goes to the same fixed
                    // point at zoom 16.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-27.100206, -52.627029), 16));

                }
        }

        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {

                try {

                    // Reverse-geocodes the current position and shows the first address line; an
                    // I/O failure only logs.
                    Geocoder gcd = new Geocoder(getApplicationContext());
                    List<Address> addresses = new ArrayList<Address>();
                    addresses = gcd.getFromLocation(mMap.getMyLocation().getLatitude(),
                            mMap.getMyLocation().getLongitude(), 1);

                    if (addresses != null && addresses.size() > 0) {

                        Toast.makeText(getApplicationContext(), "Você está em: " + addresses.get(0).getAddressLine(0), Toast.LENGTH_LONG).show();

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Returning false lets the map still move to the user's location after the toast.
                return false;

            }
        });

        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                // Map taps collapse the panel only while neither the options view nor the
                // minimized strip is shown.
                if (!is_visualizing && !menu_open) {
                    closePainelInformacoes();
                }

            }
        });

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            // Use default InfoWindow frame
            @Override
            public View getInfoWindow(Marker args) {
                // Null keeps the default frame, so only the contents below are replaced.
                return null;
            }

            // Defines the contents of the InfoWindow
            @Override
            public View getInfoContents(Marker args) {

                // Only titled markers, such as route start, stops and door events, get this
                // two-line view; untitled ones return null and keep the default contents.
                if(args.getTitle() != null) {
                    LinearLayout info = new LinearLayout(getApplicationContext());
                    info.setOrientation(LinearLayout.VERTICAL);

                    TextView titulo = new TextView(getApplicationContext());

                    titulo.setTextColor(Color.BLACK);
                    titulo.setGravity(Gravity.CENTER);
                    titulo.setTypeface(null, Typeface.BOLD);

                    titulo.setText(args.getTitle());
                    titulo.setTextColor(Color.RED);

                    TextView infos = new TextView(getApplicationContext());

                    infos.setTextColor(Color.GRAY);
                    String snippet = args.getSnippet();

                    // Caps the snippet width at 500 px so long addresses wrap.
                    infos.setMaxWidth(500);
                    infos.setText(snippet);

                    info.addView(titulo);
                    info.addView(infos);

                    // Returning the view containing InfoWindow contents
                    return info;

                } else
                    return null;

            }

        });

    }

    /**
     * Opens the info panel for a tapped vehicle unless options are open or minimized, and always
     * returns false so the map's default click behaviour also runs.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {

        // Runs before the check, so even a tap ignored below resets a shrunk panel to full height.
        setPainerHeightWrapContent();

        if (!is_visualizing && !menu_open) {
            menu_open = false;

            rl_recycler.setVisibility(View.GONE);
            setPainerHeightWrapContent();

            rl_p_informacoes.setVisibility(View.VISIBLE);
            rl_p_opcoes.setVisibility(View.GONE);

            mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);

            // Unchecking fires each box's listener, which removes the previous vehicle's route and
            // overlays; boxes already unchecked fire nothing.
            ck_rota.setChecked(false);
            ck_paradas.setChecked(false);
            ck_velocidades.setChecked(false);
            ck_portas.setChecked(false);

            // The tapped marker is matched against the vehicle markers; route, stop and door
            // markers match none, so the panel text stays as it was.
            for (Marker m : markersVeiculos.values()) {

                if (marker != null && m != null) {

                    if (marker.equals(m)) {

                        Log.d("snippet ", marker.getSnippet());
                        // The snippet is the plate, the key under which callVolley stored the row.
                        ArrayList veiculo = MapVeiculos.get(marker.getSnippet());

                        rl_p_opcoes.setVisibility(View.GONE);

                        String empresa = veiculo.get(10).toString();

                        // Anything over 18 characters is cut to 17 plus "...", so a 25-character
                        // name shows as 20 characters.
                        if (empresa.length() > 18) {
                            empresa = empresa.substring(0, 17) + "...";
                        }

                        tv_rl_opcoes.setText("OPÇÕES" + " - " + veiculo.get(9).toString());

                        tv_empresa.setText(empresa);
                        tv_placa.setText(veiculo.get(2).toString());
                        tv_descricao.setText(veiculo.get(1).toString());

                        String nome = veiculo.get(11).toString();

                        // A JSON null read with getString arrives as the text "null", hence this
                        // comparison.
                        if (nome.equals("null")) {
                            nome = "Sem Motorista";
                        }

                        Log.d("marker ", empresa);

                        if (nome.length() > 18) {
                            nome = nome.substring(0, 17) + "...";
                        }

                        tv_motorista.setText(nome);

                        String ajudante = veiculo.get(14).toString();

                        if (ajudante.equals("null")) {
                            ajudante = "Sem Ajudante";
                        }

                        if (ajudante.length() > 18) {
                            ajudante = ajudante.substring(0, 17) + "...";
                        }

                        tv_ajudante.setText(ajudante);

                        // Total km is shown as received, without formatting.
                        tv_kms_rodados.setText(veiculo.get(12).toString());

                    }

                }

            }

        }

        return false;
    }

    /**
     * Sets the panel height in dp: the value is scaled by density and rounded, so 40 dp at density
     * 1.5 gives 60.5, stored as 60 px.
     */
    public void setPainerHeight(int height) {

        // Converts dp to px
        int px = (int) (height * getResources().getDisplayMetrics().density + 0.5f);

        ViewGroup.LayoutParams vl = rl_painel.getLayoutParams();
        vl.height = px;
        rl_painel.setLayoutParams(vl);
    }

    /**
     * Lets the panel size itself to its visible children again.
     */
    public void setPainerHeightWrapContent() {

        ViewGroup.LayoutParams vl = rl_painel.getLayoutParams();
        vl.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        rl_painel.setLayoutParams(vl);
    }

    /**
     * Only acts on an enabled panel: hides the list, restores the info view, collapses and clears
     * menu_open.
     */
    private void closePainelInformacoes() {

        if (mSlidingPanel.isEnabled()) {
            rl_recycler.setVisibility(View.GONE);

            rl_p_informacoes.setVisibility(View.VISIBLE);
            rl_p_opcoes.setVisibility(View.GONE);

            mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            menu_open = false;
            setPainerHeightWrapContent();

        }

    }


    /**
     * Sets the recycler height in raw pixels, without the dp scaling setPainerHeight uses.
     */
    private void updateRecycler(int height) {

        ViewGroup.LayoutParams vl = recyclerView.getLayoutParams();
        vl.height = height;
        recyclerView.setLayoutParams(vl);
    }

    /**
     * Ends an options session: clears all overlays and the route, collapses the panel, resets both
     * panel flags and turns traffic back on.
     */
    private void closeMenuOpcoes() {
        removeMarkersExcessoVelocidade();
        removeMarkersParadas();
        removeMarkersAcionamentoPortas();
        closePainelInformacoes();
        is_visualizing = false;
        menu_open = false;
        mMap.setTrafficEnabled(true);

        if(rota_polilyne != null) {
            rota_polilyne.remove();
            mk_ini_rota.remove();
        }

        // Resets the minimize icon so the next session starts in the expanded look.
        minimizar_menu_opc.setImageResource(R.mipmap.ic_menu_down);

    }

    /**
     * Closes every open drawer, as used after a finished child screen returns.
     */
    public void drawerHide() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_rastreador);
        drawer.closeDrawers();
    }

    /**
     * Opens the left drawer.
     */
    public void draweOpen() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_rastreador);
        drawer.openDrawer(Gravity.LEFT);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Shows a short toast and logs the altitude for each location update delivered to this
     * listener.
     */
    @Override
    public void onLocationChanged(Location location) {

        Toast.makeText(act, "localizacao", Toast.LENGTH_SHORT).show();
        Log.d("mylocatio ", String.valueOf(location.getAltitude()));

    }

    /**
     * Fetches the chosen vehicle's positions for the chosen day and draws them as a line; offline,
     * the route box is unchecked again.
     */
    private void volleyRastro(final UsuarioApp val) {

            if (ServiceConexaoInternet.verificaInternet(
                    getApplicationContext(), findViewById(android.R.id.content))) {

                // An indeterminate dialog blocks the screen until the reply or the error arrives;
                // both paths cancel it.
                final ProgressDialog progressDialog = ProgressDialog.show(
                        this, "", "Buscando Rastro. Aguarde...", true);

                StringRequest request = new StringRequest(
                        Request.Method.POST, Config.BUSCAR_ROTA_VEICULO,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                try {

                                    response = VolleyFormatJson.fixEncoding(response);

                                    JSONObject obj = new JSONObject(response);
                                    JSONArray array = obj.getJSONArray("array");

                                    if(array.length() > 0) {

                                        LatLngBounds.Builder builder = new LatLngBounds.Builder();

                                        // Blue 8 px geodesic line; every point also extends the
                                        // bounds used to frame the camera.
                                        PolylineOptions rectLine = new PolylineOptions().width(8).geodesic(true).color(Color.BLUE);

                                        for(int x = 0; x < array.length(); x++) {

                                            JSONObject posicao = array.getJSONObject(x);
                                            String[] coord = posicao.getString("posicao").split(",");
                                            LatLng latLng = new LatLng(Double.parseDouble(coord[0]), Double.parseDouble(coord[1]));
                                            rectLine.add(latLng);
                                            builder.include(latLng);

                                            // The first point gets the titled start marker.
                                            if(x == 0){
                                                BitmapDescriptor bm = BitmapDescriptorFactory.fromResource(R.mipmap.ic_inicio_rota);
                                                mk_ini_rota = mMap.addMarker(new MarkerOptions().position(latLng).icon(bm).title("Início do Trajeto"));
                                            }

                                        }

                                        rota_polilyne = mMap.addPolyline(rectLine);
                                        // Traffic is turned off while the route is shown;
                                        // closeMenuOpcoes turns it back on.
                                        mMap.setTrafficEnabled(false);

                                        LatLngBounds bounds = builder.build();

                                        moveToBounds(bounds);
                                    }else {
                                        Snackbar.make(findViewById(android.R.id.content), "Nenhum dado encontrado!", Snackbar.LENGTH_LONG).show();
                                        // Unchecking fires the box listener, which calls rota
                                        // again; with the box now unchecked, that removes any
                                        // older line and makes no request.
                                        ck_rota.setChecked(false);

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                progressDialog.cancel();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                                progressDialog.cancel();
                                // An error also unchecks the box, so the checkbox never shows a
                                // route that is not drawn.
                                ck_rota.setChecked(false);
                                volleyErrors(error);
                            }
                        }
                ) {

                    // Volley reads these values when it builds the body, so they are the plate and
                    // date on screen at send time.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("idusuarioapp", String.valueOf(val.getUsacodigo()));

                        GerarChaveAutenticacao auth = new GerarChaveAutenticacao();

                        params.put("token", auth.gerarChave());

                        // The plate shown in the panel decides which vehicle is asked for, so the
                        // last tapped marker sets it.
                        params.put("placa", tv_placa.getText().toString());
                        params.put("dataIni", bt_data.getText().toString() + " 00:00:00");
                        params.put("dataFim", bt_data.getText().toString() + " 23:59:59");

                        return params;
                    }

                };

                // 25 s timeout per attempt with Volley's default retry count and backoff.
                request.setRetryPolicy(new DefaultRetryPolicy(25000,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
                );

                FilaVolley.get(this.getApplicationContext()).add(request);

            } else
                ck_rota.setChecked(false);

    }

    /**
     * Fetches the day's speed records; the reply appends them to the list emptied by
     * excessoVelocidade and draws them for the current slider value.
     */
    private void volleyExcessoVelocidade(final UsuarioApp val) {

        if (ServiceConexaoInternet.verificaInternet(
                getApplicationContext(), findViewById(android.R.id.content))) {

            final ProgressDialog progressDialog = ProgressDialog.show(
                    this, "", "Buscando excessos de velocidade. Aguarde...", true);

            StringRequest request = new StringRequest(
                    Request.Method.POST, Config.BUSCAR_VEICULO_VELOCIDADE,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                response = VolleyFormatJson.fixEncoding(response);

                                JSONObject obj = new JSONObject(response);
                                JSONArray array = obj.getJSONArray("array");

                                if(array.length() > 0) {

                                    for (int x = 0; x < array.length(); x++) {

                                        JSONObject posicao = array.getJSONObject(x);

                                        excessosVelocidade.add(posicao);

                                    }

                                    showExcessoVelocidade(sk_dist_velocidade.getProgress());

                                } else {
                                    Snackbar.make(findViewById(android.R.id.content), "Nenhum dado encontrado!", Snackbar.LENGTH_LONG).show();

                                    // An empty reply empties the cache and unchecks the box, whose
                                    // listener removes the markers.
                                    excessosVelocidade = new ArrayList();
                                    ck_velocidades.setChecked(false);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            progressDialog.cancel();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            progressDialog.cancel();
                            // On a network error the box stays checked and the cache stays empty,
                            // so the slider redraws nothing.
                            volleyErrors(error);
                        }
                    }
            ) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("idusuarioapp", String.valueOf(val.getUsacodigo()));

                    GerarChaveAutenticacao auth = new GerarChaveAutenticacao();

                    params.put("token", auth.gerarChave());

                    params.put("placa", tv_placa.getText().toString());
                    params.put("dataIni", bt_data.getText().toString() + " 00:00:00");
                    params.put("dataFim", bt_data.getText().toString() + " 23:59:59");

                    return params;
                }

            };

            request.setRetryPolicy(new DefaultRetryPolicy(25000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            );

            FilaVolley.get(this.getApplicationContext()).add(request);

        } else
            ck_velocidades.setChecked(false);

    }

    /**
     * Fetches the day's stop records; unlike the other history requests, the reply is a bare JSON
     * array.
     */
    private void volleyParadas(final UsuarioApp val) {

        if (ServiceConexaoInternet.verificaInternet(
                getApplicationContext(), findViewById(android.R.id.content))) {

            final ProgressDialog progressDialog = ProgressDialog.show(
                    this, "", "Buscando paradas. Aguarde...", true);

            StringRequest request = new StringRequest(
                    Request.Method.POST, Config.BUSCAR_VEICULO_PARADAS,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                response = VolleyFormatJson.fixEncoding(response);

                                JSONArray array = new JSONArray(response);

                                if(array.length() > 0) {

                                    for (int x = 0; x < array.length(); x++) {

                                        JSONObject posicao = array.getJSONObject(x);

                                        temposParrados.add(posicao);

                                    }

                                    // Draws from the refilled cache with the current slider index.
                                    showParadas(sk_dist_paradas.getProgress());

                                } else {
                                    Snackbar.make(findViewById(android.R.id.content), "Nenhum dado encontrado!", Snackbar.LENGTH_LONG).show();

                                    temposParrados = new ArrayList();
                                    ck_paradas.setChecked(false);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not a valid array also unchecks the box.
                                ck_paradas.setChecked(false);
                            }

                            progressDialog.cancel();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            progressDialog.cancel();
                            volleyErrors(error);
                        }
                    }
            ) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("idusuarioapp", String.valueOf(val.getUsacodigo()));

                    GerarChaveAutenticacao auth = new GerarChaveAutenticacao();

                    params.put("token", auth.gerarChave());

                    params.put("placa", tv_placa.getText().toString());
                    params.put("dataIni", bt_data.getText().toString() + " 00:00:00");
                    params.put("dataFim", bt_data.getText().toString() + " 23:59:59");

                    return params;
                }

            };

            request.setRetryPolicy(new DefaultRetryPolicy(25000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            );

            FilaVolley.get(this.getApplicationContext()).add(request);

        } else
            ck_paradas.setChecked(false);

    }

    /**
     * Fetches the day's door events; the reply's "array" is appended to the cache and drawn for
     * the current door.
     */
    private void volleyAcionamentoPortas(final UsuarioApp val) {

        if (ServiceConexaoInternet.verificaInternet(
                getApplicationContext(), findViewById(android.R.id.content))) {

            final ProgressDialog progressDialog = ProgressDialog.show(
                    this, "", "Buscando acionamentos de porta. Aguarde...", true);

            StringRequest request = new StringRequest(
                    Request.Method.POST, Config.BUSCAR_VEICULO_ACIONAMENTO_PORTAS,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                                response = VolleyFormatJson.fixEncoding(response);

                                JSONObject obj = new JSONObject(response);
                                JSONArray array = obj.getJSONArray("array");

                                if(array.length() > 0) {

                                    for (int x = 0; x < array.length(); x++) {

                                        JSONObject posicao = array.getJSONObject(x);

                                        acionamentoPortas.add(posicao);

                                    }

                                    showAcionamentoPortas(sk_dist_portas.getProgress());

                                } else {
                                    Snackbar.make(findViewById(android.R.id.content), "Nenhum dado encontrado!", Snackbar.LENGTH_LONG).show();

                                    // Unchecking removes markers but leaves the list;
                                    // acionamentoPortas resets it on the next check.
                                    ck_portas.setChecked(false);

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            progressDialog.cancel();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            progressDialog.cancel();
                            volleyErrors(error);
                        }
                    }
            ) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("idusuarioapp", String.valueOf(val.getUsacodigo()));

                    GerarChaveAutenticacao auth = new GerarChaveAutenticacao();

                    params.put("token", auth.gerarChave());

                    params.put("placa", tv_placa.getText().toString());
                    params.put("dataIni", bt_data.getText().toString() + " 00:00:00");
                    params.put("dataFim", bt_data.getText().toString() + " 23:59:59");

                    return params;
                }

            };

            request.setRetryPolicy(new DefaultRetryPolicy(25000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            );

            FilaVolley.get(this.getApplicationContext()).add(request);

        } else
            ck_portas.setChecked(false);

    }

    /**
     * Turns a Volley error into user feedback; errors without a response body, such as timeouts or
     * no connection, show nothing.
     */
    private void volleyErrors(VolleyError error) {

        NetworkResponse networkResponse = error.networkResponse;

        ToastManager toast = new ToastManager();

        if (networkResponse != null && networkResponse.data != null) {

            switch (networkResponse.statusCode) {

                // 402, 405 and 406 each end the session: show the reason, clear the saved login
                // and finish the activity.
                case 402:
                    toast.showError(getApplicationContext(), "Usuário App Inativo no Sistema!");
                    SharedPreferences sp = getApplicationContext().getSharedPreferences("pref_login", Context.MODE_PRIVATE);
                    sp.edit().clear().commit();
                    act.finish();
                    break;

                case 405:
                    toast.showError(getApplicationContext(), "Cliente Inativo no Sistema!");

                    SharedPreferences sp1 = getApplicationContext().getSharedPreferences("pref_login", Context.MODE_PRIVATE);
                    sp1.edit().clear().commit();
                    act.finish();
                    break;

                case 406:
                    toast.showError(getApplicationContext(), "Usuário Inativo no Sistema!");

                    SharedPreferences sp2 = getApplicationContext().getSharedPreferences("pref_login", Context.MODE_PRIVATE);
                    sp2.edit().clear().commit();
                    act.finish();
                    break;

                default:

                    // Any other status shows a short snackbar anchored on the map view.
                    Snackbar.make(findViewById(R.id.map_rastreador), "Erro no Servidor: ", Snackbar.LENGTH_SHORT).show();
                    break;

            }

        }

    }

    /**
     * Moves without animation so the whole route fits, with 50 px padding on each side.
     */
    private void moveToBounds(LatLngBounds bounds) {

        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

    }

    /**
     * Measures every item view with no size limit and caps the list at 100 px when the sum is
     * larger. Positions without a laid-out holder return null, and the NullPointerException that
     * follows ends the measuring silently.
     */
    public static void getTotalHeightofRecyclerView(RecyclerView listView) {
        RecyclerView.Adapter adapter = listView.getAdapter();

        int totalHeight = 0;
        try {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder viewholder = listView.findViewHolderForAdapterPosition(i);
                viewholder.itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                totalHeight += viewholder.itemView.getMeasuredHeight();
            }

            if (totalHeight > 100) {
                ViewGroup.LayoutParams params = listView.getLayoutParams();
                params.height = 100;
                listView.setLayoutParams(params);
            }
            adapter.notifyDataSetChanged();
        } catch (NullPointerException e) {

        }

    }

    /**
     * Text offsets per rotation angle used by personalize; only the eight angles 45 to 360 in
     * 45-degree steps have entries.
     */
    Map<Integer, Integer> coordX = new HashMap<Integer, Integer>();
    Map<Integer, Integer> coordY = new HashMap<Integer, Integer>();
    /**
     * Maps an icon name, type letter plus ignition state, to a size group 1 to 5 used by the label
     * rectangle tables; "a" and "u" share group 1.
     */
    Map<String, Integer> typeVeic = new HashMap<String, Integer>();
    /**
     * Horizontal edges of the label rectangle; the validate methods overwrite them per vehicle and
     * any unmatched case keeps the last vehicle's values.
     */
    Integer left = 0;
    Integer right = 0;
    /**
     * Becomes true after the first parsed position reply and stays true.
     */
    boolean acabou = false;

    /**
     * Fills the offset and type tables read while drawing vehicle markers, so it must run before
     * the first reply is drawn.
     */
    void initMapa() {

        this.coordX.put(180, -30);
        this.coordY.put(180, 65);

        this.coordX.put(360, -30);
        this.coordY.put(360, 105);

        this.coordX.put(45, 0);
        this.coordY.put(45, 115);

        this.coordX.put(225, -35);
        this.coordY.put(225, 95);

        this.coordX.put(90, 15);
        this.coordY.put(90, 50);

        this.coordX.put(270, 15);
        this.coordY.put(270, 60);

        this.coordX.put(135, 20);
        this.coordY.put(135, 80);

        this.coordX.put(315, -20);
        this.coordY.put(315, 100);

        this.typeVeic.put("aligada", 1);
        this.typeVeic.put("adesligada", 1);

        this.typeVeic.put("uligada", 1);
        this.typeVeic.put("udesligada", 1);

        this.typeVeic.put("tligada", 2);
        this.typeVeic.put("tdesligada", 2);

        this.typeVeic.put("mligada", 3);
        this.typeVeic.put("mdesligada", 3);

        this.typeVeic.put("cligada", 4);
        this.typeVeic.put("cdesligada", 4);

        this.typeVeic.put("oligada", 5);
        this.typeVeic.put("odesligada", 5);

        this.left = 280;
        this.right = 70;

    }

    /**
     * Rotates around the origin and lets createBitmap size the result to the rotated bounds, so a
     * 45-degree turn yields a larger bitmap than the source.
     */
    public static Bitmap rotateImage(Bitmap src, float degree) {

        Matrix matrix = new Matrix();

        matrix.postRotate(degree);

        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

    }

    /**
     * Sets the rectangle's left edge from the rotation and the type group; each line checks both,
     * so at most one line matches a given pair. A type missing from typeVeic makes the first
     * unboxing throw NullPointerException.
     */
    void validateLeftToBitmap(Integer rotation, String type){

        // Example: rotation 45 with an "aligada" icon is group 1, giving left 350.
        this.left = (rotation == 45 && this.typeVeic.get(type) == 1) ? 350 : this.left;
        this.left = (rotation == 45 && this.typeVeic.get(type) == 2) ? 380 : this.left;
        this.left = (rotation == 45 && this.typeVeic.get(type) == 3) ? 400 : this.left;
        this.left = (rotation == 45 && this.typeVeic.get(type) == 4) ? 340 : this.left;
        this.left = (rotation == 45 && this.typeVeic.get(type) == 5) ? 390 : this.left;

        this.left = (rotation == 90 && this.typeVeic.get(type) == 1) ? 280 : this.left;
        this.left = (rotation == 90 && this.typeVeic.get(type) == 2) ? 330 : this.left;
        this.left = (rotation == 90 && this.typeVeic.get(type) == 3) ? 320 : this.left;
        this.left = (rotation == 90 && this.typeVeic.get(type) == 4) ? 280 : this.left;
        this.left = (rotation == 90 && this.typeVeic.get(type) == 5) ? 330 : this.left;

        this.left = (rotation == 135 && this.typeVeic.get(type) == 1) ? 340 : this.left;
        this.left = (rotation == 135 && this.typeVeic.get(type) == 2) ? 400 : this.left;
        this.left = (rotation == 135 && this.typeVeic.get(type) == 3) ? 390 : this.left;
        this.left = (rotation == 135 && this.typeVeic.get(type) == 4) ? 340 : this.left;
        this.left = (rotation == 135 && this.typeVeic.get(type) == 5) ? 390 : this.left;

        this.left = (rotation == 180 && this.typeVeic.get(type) == 1) ? 280 : this.left;
        this.left = (rotation == 180 && this.typeVeic.get(type) == 2) ? 300 : this.left;
        this.left = (rotation == 180 && this.typeVeic.get(type) == 3) ? 290 : this.left;
        this.left = (rotation == 180 && this.typeVeic.get(type) == 4) ? 240 : this.left;
        this.left = (rotation == 180 && this.typeVeic.get(type) == 5) ? 310 : this.left;

        this.left = (rotation == 225 && this.typeVeic.get(type) == 1) ? 340 : this.left;
        this.left = (rotation == 225 && this.typeVeic.get(type) == 2) ? 390 : this.left;
        this.left = (rotation == 225 && this.typeVeic.get(type) == 3) ? 390 : this.left;
        this.left = (rotation == 225 && this.typeVeic.get(type) == 4) ? 340 : this.left;
        this.left = (rotation == 225 && this.typeVeic.get(type) == 5) ? 390 : this.left;

        this.left = (rotation == 270 && this.typeVeic.get(type) == 1) ? 270 : this.left;
        this.left = (rotation == 270 && this.typeVeic.get(type) == 2) ? 260 : this.left;
        this.left = (rotation == 270 && this.typeVeic.get(type) == 3) ? 300 : this.left;
        this.left = (rotation == 270 && this.typeVeic.get(type) == 4) ? 280 : this.left;
        this.left = (rotation == 270 && this.typeVeic.get(type) == 5) ? 320 : this.left;

        this.left = (rotation == 315 && this.typeVeic.get(type) == 1) ? 340 : this.left;
        this.left = (rotation == 315 && this.typeVeic.get(type) == 2) ? 390 : this.left;
        this.left = (rotation == 315 && this.typeVeic.get(type) == 3) ? 390 : this.left;
        this.left = (rotation == 315 && this.typeVeic.get(type) == 4) ? 340 : this.left;
        this.left = (rotation == 315 && this.typeVeic.get(type) == 5) ? 390 : this.left;

        this.left = (rotation == 360 && this.typeVeic.get(type) == 1) ? 270 : this.left;
        this.left = (rotation == 360 && this.typeVeic.get(type) == 2) ? 30 : this.left;
        this.left = (rotation == 360 && this.typeVeic.get(type) == 3) ? 290 : this.left;
        this.left = (rotation == 360 && this.typeVeic.get(type) == 4) ? 250 : this.left;
        this.left = (rotation == 360 && this.typeVeic.get(type) == 5) ? 340 : this.left;


    } void validateRightToBitmap(Integer rotation, String type){


        // Same lookup for the right edge; rotation 90 with a "tdesligada" icon is group 2, giving
        // right 60.
        this.right = (rotation == 45 && this.typeVeic.get(type) == 1) ? 130 : this.right;
        this.right = (rotation == 45 && this.typeVeic.get(type) == 2) ? 110 : this.right;
        this.right = (rotation == 45 && this.typeVeic.get(type) == 3) ? 170 : this.right;
        this.right = (rotation == 45 && this.typeVeic.get(type) == 4) ? 110 : this.right;
        this.right = (rotation == 45 && this.typeVeic.get(type) == 5) ? 170 : this.right;

        this.right = (rotation == 90 && this.typeVeic.get(type) == 1) ? 60 : this.right;
        this.right = (rotation == 90 && this.typeVeic.get(type) == 2) ? 60 : this.right;
        this.right = (rotation == 90 && this.typeVeic.get(type) == 3) ? 100 : this.right;
        this.right = (rotation == 90 && this.typeVeic.get(type) == 4) ? 60 : this.right;
        this.right = (rotation == 90 && this.typeVeic.get(type) == 5) ? 100 : this.right;

        this.right = (rotation == 135 && this.typeVeic.get(type) == 1) ? 120 : this.right;
        this.right = (rotation == 135 && this.typeVeic.get(type) == 2) ? 130 : this.right;
        this.right = (rotation == 135 && this.typeVeic.get(type) == 3) ? 150 : this.right;
        this.right = (rotation == 135 && this.typeVeic.get(type) == 4) ? 100 : this.right;
        this.right = (rotation == 135 && this.typeVeic.get(type) == 5) ? 170 : this.right;

        this.right = (rotation == 180 && this.typeVeic.get(type) == 1) ? 50 : this.right;
        this.right = (rotation == 180 && this.typeVeic.get(type) == 2) ? 40 : this.right;
        this.right = (rotation == 180 && this.typeVeic.get(type) == 3) ? 90 : this.right;
        this.right = (rotation == 180 && this.typeVeic.get(type) == 4) ? 20 : this.right;
        this.right = (rotation == 180 && this.typeVeic.get(type) == 5) ? 80 : this.right;

        this.right = (rotation == 225 && this.typeVeic.get(type) == 1) ? 120 : this.right;
        this.right = (rotation == 225 && this.typeVeic.get(type) == 2) ? 130 : this.right;
        this.right = (rotation == 225 && this.typeVeic.get(type) == 3) ? 190 : this.right;
        this.right = (rotation == 225 && this.typeVeic.get(type) == 4) ? 100 : this.right;
        this.right = (rotation == 225 && this.typeVeic.get(type) == 5) ? 180 : this.right;

        this.right = (rotation == 270 && this.typeVeic.get(type) == 1) ? 60 : this.right;
        this.right = (rotation == 270 && this.typeVeic.get(type) == 2) ? 40 : this.right;
        this.right = (rotation == 270 && this.typeVeic.get(type) == 3) ? 110 : this.right;
        this.right = (rotation == 270 && this.typeVeic.get(type) == 4) ? 50 : this.right;
        this.right = (rotation == 270 && this.typeVeic.get(type) == 5) ? 110 : this.right;

        this.right = (rotation == 315 && this.typeVeic.get(type) == 1) ? 120 : this.right;
        this.right = (rotation == 315 && this.typeVeic.get(type) == 2) ? 160 : this.right;
        this.right = (rotation == 315 && this.typeVeic.get(type) == 3) ? 160 : this.right;
        this.right = (rotation == 315 && this.typeVeic.get(type) == 4) ? 110 : this.right;
        this.right = (rotation == 315 && this.typeVeic.get(type) == 5) ? 170 : this.right;

        this.right = (rotation == 360 && this.typeVeic.get(type) == 1) ? 50 : this.right;
        this.right = (rotation == 360 && this.typeVeic.get(type) == 2) ? 40 : this.right;
        this.right = (rotation == 360 && this.typeVeic.get(type) == 3) ? 60 : this.right;
        this.right = (rotation == 360 && this.typeVeic.get(type) == 4) ? 20 : this.right;
        this.right = (rotation == 360 && this.typeVeic.get(type) == 5) ? 50 : this.right;


    }



    /**
     * Plain dp-to-px scaling without rounding; 13 dp at density 2.0 gives 26 px.
     */
    public static float pxFromDp(final float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Draws the plate inside a rounded white box with a blue outline onto a copy of the rotated
     * icon, placed by the rotation's offsets.
     */
    Bitmap personalize(Bitmap mutableBitmap, String text, Integer rotation, String type) {

        this.validateLeftToBitmap(rotation, type);
        this.validateRightToBitmap(rotation, type);

        // A bitmap with no known config is copied as ARGB_8888 instead.
        Bitmap.Config bitmapConfig = mutableBitmap.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }

        // The copy is mutable, which Canvas needs; the caller's bitmap is not drawn on.
        mutableBitmap = mutableBitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(mutableBitmap);

        TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tp.setShadowLayer(1, 0f,1f, Color.WHITE);
        tp.setTextSize(pxFromDp(13, this));

        int width = canvas.getWidth();
        // The text is centered over the full bitmap width and wraps if wider.
        StaticLayout staticLayout = new StaticLayout(text, tp, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true);

        int height = staticLayout.getHeight();
        // Both operands are int, so the halving truncates before becoming float: a 121 px bitmap
        // with 40 px of text gives 40.
        float textTop = (mutableBitmap.getHeight() - height) / 2;
        canvas.save();

        Paint paint = new Paint();
        // The box spans x from left to right and y from 0 to 50, in the translated coordinates.
        RectF rect = new RectF(this.left, 0, this.right, 50);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);

        Paint paintActiv = new Paint();
        paintActiv.setStyle(Paint.Style.STROKE);
        paintActiv.setColor(Color.BLUE);

        tp.setStyle(Paint.Style.FILL);
        tp.setColor(Color.BLUE);
        tp.setColor(Color.rgb(0,0,0));

        Float x1 = this.coordX.get(rotation) + 0.0f;

        // Fine adjustment per angle: 180 and 360 add 40, 270 adds 10, 225 and 315 add 30, the rest
        // subtract 10; rotation 180 gives -30 + 40 = 10.
        if(rotation == 180 || rotation == 360)
            x1 += 40;
        else if(rotation == 270)
            x1 += 10;
        else if(rotation == 315 || rotation == 225)
            x1 += 30;
        else
            x1 -= 10;

        // Example: rotation 180 with textTop 40 gives 40 + 65 = 105, so the canvas moves to (10,
        // 105).
        Float y1 = textTop + this.coordY.get(rotation);

        // Box and text are drawn after this translation, and restore below undoes it.
        canvas.translate(x1, y1);

        tp.setColor(Color.BLACK);
        // Fill first, then the blue outline over it, then the text on top.
        canvas.drawRoundRect(rect, 50, 50, paint);
        canvas.drawRoundRect(rect, 50, 50, paintActiv);
        staticLayout.draw(canvas);
        canvas.restore();

        return mutableBitmap;

    }

    /**
     * Rebuilds all vehicle markers from veiculos; rows that fail while being drawn are skipped and
     * the rest still appear.
     */
    private void setInMap() {

        for (Map.Entry<String, Marker> entry : markersVeiculos.entrySet()) {
            // Every old vehicle marker is removed before the map is filled again, so vehicles
            // absent from the reply disappear.
            entry.getValue().remove();
        }

        markersVeiculos = new HashMap<>();
        int size = veiculos.size();

        for(int y = 0; y < size; y++) {

            ArrayList veic = (ArrayList) veiculos.get(y);
            LatLng latLng;

            // A vehicle at latitude 0 is reported only when one vehicle is selected; otherwise it
            // is drawn at that position.
            if(id_veic != 0 && (Double) veic.get(4) == 0){

                ToastManager.showError(getApplicationContext(), "Veículo sem posição");

            } else {

                latLng = new LatLng((Double) veic.get(4), (Double) veic.get(5));
                String onOff = "desligada";

                // Ignition 1 selects the "ligada" icons, anything else "desligada".
                if ((Integer) veic.get(7) == 1) {
                    onOff = "ligada";
                }
                try {

                    // The name is type letter plus state plus direction code, for every type.
                    String icon = ((String) veic.get(8)).toLowerCase() + onOff + veic.get(6);

                    // Drops the last character. With a one-digit direction this removes the digit
                    // again: "a" + "ligada" + "3" gives "aligada3", then "aligada". That result is
                    // also the key personalize looks up in typeVeic.
                    icon = icon.substring(0, icon.length() - 1);

                    // getIdentifier returns 0 for an unknown name, decodeResource then gives null,
                    // and rotating null throws the NullPointerException caught below, so that
                    // vehicle gets no marker.
                    int id = getResources().getIdentifier(icon, "drawable", getPackageName());
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
                    Integer rotation = 0;

                    // Direction codes 0 to 7 become angles in 45-degree steps counted down from
                    // 360: code 5 gives 135, and any other code gives 0.
                    switch (Integer.parseInt(veic.get(6).toString())) {
                        case 0:
                            rotation = 360;
                            break;
                        case 1:
                            rotation = 315;
                            break;
                        case 2:
                            rotation = 270;
                            break;
                        case 3:
                            rotation = 225;
                            break;
                        case 4:
                            rotation = 180;
                            break;
                        case 5:
                            rotation = 135;
                            break;
                        case 6:
                            rotation = 90;
                            break;
                        case 7:
                            rotation = 45;
                            break;
                        default:
                            rotation = 0;
                            break;
                    }

                    Bitmap map = rotateImage(bitmap, rotation);

                    // Before Android N the plate is drawn with persolizePlaca; from N on, with the
                    // boxed label of personalize.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

                        map = persolizePlaca(veic, map, "B");

                    } else {

                        // The icon name is also the typeVeic key; an angle of 0 has no coordX
                        // entry and throws NullPointerException, which drops the marker.
                        map = this.personalize(map, String.valueOf(veic.get(2)), rotation, icon);

                    }

                    // The second snippet call overrides the first, so the marker keeps the plate,
                    // which onMarkerClick needs.
                    Marker mk_veiculo = mMap.addMarker(new MarkerOptions().position(latLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(map)).snippet(veic.get(6).toString())
                            .anchor(0.5f, 0.5f).snippet(veic.get(2).toString()));

                    Log.d("veiculo1 ", veic.get(9).toString());

                    // With exactly one vehicle the camera zooms to it at level 16.
                    if (veiculos.size() == 1) {

                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

                    }

                    // Keyed by plate, the same key as MapVeiculos.
                    markersVeiculos.put(veic.get(2).toString(), mk_veiculo);

                } catch (NullPointerException e) {

                } catch (IndexOutOfBoundsException z) {

                    Log.d("errocatch ", z.getMessage());

                }
            }

        }

    }

    /**
     * Draws the plate in black on a mutable copy of the icon, with no box.
     */
    Bitmap persolizePlaca(ArrayList veic, Bitmap bitmap, String motivo) {

        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(10);
        // Doubles the scale around (10, 50): the text point (10, 90) lands at (10, 130) and the 10
        // px text appears 20 px tall.
        canvas.scale(2.0f, 2.0f, 10.0f, 50.0f);
        canvas.drawText((String) veic.get(2), 10, 90, paint);

        return bitmap;
    }

    /**
     * Posts the user code, the selected vehicle and a fresh token for the latest positions;
     * offline, it returns without a request or a message.
     */
    private void callVolley(final UsuarioApp val) {

        Log.d("chamando ","sim");
        if (ServiceConexaoInternet.isOnline(getApplicationContext())) {

            StringRequest request = new StringRequest(Request.Method.POST, Config.BUSCAR_ULTIMA_POSICAO_VEICULOS, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    Log.d("respostaGG1 ", response);

                    // The "Buscando Veículos" toast only shows when Config.SHOW_TOAST is on.
                    if (Config.SHOW_TOAST)
                        Toast.makeText(getApplicationContext(), "Buscando Veículos", Toast.LENGTH_SHORT).show();

                    // New collections on every reply, so the drawer list and MapVeiculos never mix
                    // rows from two replies.
                    veiculos = new ArrayList<>();
                    MapVeiculos = new HashMap<>();



                    try {

                        response = VolleyFormatJson.fixEncoding(response);
                        JSONObject json = new JSONObject(response);

                        JSONArray data_array = json.getJSONArray("data");

                        Log.d("tam ", data_array.length() + "");

                        // Rows keep the reply's order, which is the order setInMap draws them.
                        for (int i = 0, tam = data_array.length(); i < tam; i++) {

                            JSONObject veiculo = data_array.getJSONObject(i);

                            List<Object> veic = new ArrayList<>();

                            veic.add(veiculo.getInt("vecodigo"));
                            veic.add(veiculo.getString("vedescricao"));
                            veic.add(veiculo.getString("veplaca"));
                            veic.add(veiculo.getString("mocodigo"));
                            veic.add(veiculo.getDouble("moultimalat"));
                            veic.add(veiculo.getDouble("moultimalon"));
                            veic.add(veiculo.getString("moultimadirecao"));
                            veic.add(veiculo.getInt("moultimaignicao"));
                            veic.add(veiculo.getString("vetipo"));
                            veic.add(veiculo.getString("veprefixo"));
                            veic.add(veiculo.getString("clfantasia"));
                            veic.add(veiculo.getString("mtnome"));
                            veic.add(veiculo.getString("total_km"));
                            veic.add(veiculo.getString("veajudante"));
                            veic.add(veiculo.getString("ajnome"));
                            veic.add(veiculo.getString("moultimoendereco"));

                            veiculos.add(veic);
                            Log.d("placa ", veic.get(2).toString());
                            // The plate is turned into a String to serve as the key.
                            MapVeiculos.put((veic.get(2)+ ""), (ArrayList) veic);

                        }

                        acabou = true;

                        Log.d("yep ","52");

                        // Redraws at once when the map already exists; otherwise onMapReady draws
                        // when it arrives.
                        if(mMap != null)
                            onMapReady(mMap);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.d("nop ","56");
                    volleyErrors(error);

                    // Only an error that ended the session (volleyErrors finished the activity)
                    // stops the polling; after a timeout or a server error the next cycle fetches
                    // again. runner is the newest task, as startTask reassigns it before executing.
                    if (isFinishing())
                        runner.cancel(true);

                }
            }
            ) {

                @Override
                protected Map<String, String> getParams() {
                    // Built when Volley sends the request, so id_veic is whatever onResume last
                    // read.
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("idusuarioapp", String.valueOf(val.getUsacodigo()));
                    params.put("idveic", String.valueOf(id_veic));

                    GerarChaveAutenticacao auth = new GerarChaveAutenticacao();

                    params.put("token", auth.gerarChave());

                    return params;
                }

            };

            // 30 s timeout per attempt with Volley's default retries.
            request.setRetryPolicy(new DefaultRetryPolicy(30000,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
            );

            // Adding request to request queue
            FilaVolley.get(getApplicationContext()).add(request);
        }

    }

    /**
     * Fetches one image off the main thread and puts it into the view it was built with.
     */
    private class DownloadImageFromInternet extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownloadImageFromInternet(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap doInBackground(String... urls) {
            String imageURL = urls[0];
            Bitmap bimage = null;
            // The stream is closed by try-with-resources whether decoding succeeds or throws.
            try (InputStream in = new URL(imageURL).openStream()) {
                bimage = BitmapFactory.decodeStream(in);

            } catch (Exception e) {
                Log.e("Error Message", e.getMessage());
                e.printStackTrace();
            }
            return bimage;
        }

        /**
         * A failed download returns null, and the view is left untouched.
         */
        protected void onPostExecute(Bitmap result) {
            if (result != null)
                imageView.setImageBitmap(result);
        }
    }

    /**
     * One polling cycle: queue a position request, sleep, then start the next task. AsyncTask's
     * default serial executor queues that new task until this one returns, so cycles never
     * overlap.
     */
    private class AsyncTaskAtualizarVeiculos extends AsyncTask<String, String, String> {

        private String resp;

        @Override
        protected String doInBackground(String... params) {

            try {

                // A cancel before the task begins running skips the whole cycle and ends the
                // chain.
                if(!this.isCancelled()) {

                    // Only queues the request; Volley does the network work and delivers the
                    // reply, so this thread does not wait for it.
                    callVolley(usuarioApp);

                    // The wait between cycles; cancel(true) interrupts it.
                    Thread.sleep(Macros.UPDATE_INTERVAL);
                    // Reassigns runner to the new task, which is what onDestroy and the error
                    // handler cancel later.
                    startTask();

                }

                // Only a message; nothing reads the result.
                resp = "Slept for " + params[0] + " seconds";

            } catch (InterruptedException e) {
                // An interrupted sleep ends here without startTask, which is how cancelling stops
                // polling.
                e.printStackTrace();
                resp = e.getMessage();

            } catch (NullPointerException n) {

            } catch (Exception e) {

                e.printStackTrace();
                resp = e.getMessage();

            }

            return resp;

        }

    }

}
