/*
 * Robolectric tests for the points tab of the tracker's drawer and for the MapsPontosActivity that
 * a category row starts. setUp opens the tracker for user "1001", opens the drawer and selects tab
 * 1 so that the category list is bound. tocar clicks a row and captures the intent it started.
 * abrirMapa gives the device a last known network location, builds the map screen with that intent
 * and waits for its rows. The tests check row texts, marker titles, the "finish" extra in the
 * result intent and, once that result is handed back, whether the drawer stays open.
 */
package com.evlato.eagle.eagleapp.Rastreador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlato.eagle.eagleapp.R;
import com.evlato.eagle.eagleapp.Servidor;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

/** The drawer's points tab: ListPontosF and the MapsPontosActivity it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR-h1000dp")
public class MapsPontosActivityTest {

    /**
     * The stub backend; the fuel-station test edits its "postos" data before the map screen
     * fetches it.
     */
    private BackendServer servidor;
    /**
     * The tracker activity, which owns the drawer and the category list and receives the map
     * screen's result.
     */
    private MainRastreadorActivity act;
    private DrawerLayout gaveta;
    /**
     * The category list in tab 1; tocar and linhas read its shown rows by child index.
     */
    private RecyclerView categorias;

    @Before
    public void setUp() {
        servidor = Servidor.iniciar();
        act = Servidor.abrirRastreador("1001");
        gaveta = act.findViewById(R.id.drawer_layout_rastreador);
        // false skips the animation, so the drawer is already open when the tab is selected.
        gaveta.openDrawer(GravityCompat.START, false);
        ((TabLayout) act.findViewById(R.id.sliding_tabs_rastreador)).getTabAt(1).select();
        // Idling lets the tab switch and the list binding finish before recycler_pontos is read.
        shadowOf(Looper.getMainLooper()).idle();
        categorias = act.findViewById(R.id.recycler_pontos);
    }

    @After
    public void tearDown() {
        // The tracker's polling is stopped after every test so that it does not keep running past
        // the test.
        Servidor.pararAtualizacao(act);
    }

    @Test
    public void entregasPertoOrdenadasComMarcadoresEFecharEscondeAGaveta() {
        assertEquals("[Referência, Postos de Combustível, Pontos de Coleta, Pontos de Entrega]",
                linhas(categorias, R.id.txtPontos).toString());
        // Row 3, "Pontos de Entrega", must start MapsPontosActivity with position 3.
        Intent intent = tocar(3);
        assertEquals(MapsPontosActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("position", -1));

        // The device is placed in Chapecó, so the distances below are measured from there.
        MapsPontosActivity mapa = abrirMapa(intent, -27.10, -52.62);
        RecyclerView lista = mapa.findViewById(R.id.recyclerView);
        // Comercial Joaçaba, about 110 km away, is left out; 17,5 comes after 2,1.
        assertEquals("[Supermercado Bom Preço - Centro | 0,5 | Av. Getúlio Dorneles Vargas, 850-N - Centro, Chapecó - SC, "
                + "Farmácia São João - Passo dos Fortes | 2,1 | Rua Fernando Machado, 2000-E - Passo dos Fortes, Chapecó - SC, "
                + "Mercado Xaxim | 17,5 | Rua Rui Barbosa, 320 - Centro, Xaxim - SC, "
                + "Atacadão Xanxerê | 32,7 | Rua Victor Konder, 1200 - Centro, Xanxerê - SC]", linhasPontos(lista).toString());
        // Marker titles follow the same order as the rows, and the place filtered out of the list
        // gets no marker either.
        assertEquals("[Supermercado Bom Preço - Centro, Farmácia São João - Passo dos Fortes, Mercado Xaxim, Atacadão Xanxerê]",
                marcadores(mapa).toString());

        mapa.findViewById(R.id.btnClose).performClick();
        assertTrue(mapa.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mapa).getResultCode());
        // btnClose returns RESULT_OK with finish "true"; btnBack in the no-points test returns
        // "false".
        assertEquals("true", shadowOf(mapa).getResultIntent().getStringExtra("finish"));
        // receiveResult delivers the map screen's result to the tracker as its activity result.
        shadowOf(act).receiveResult(intent, Activity.RESULT_OK, shadowOf(mapa).getResultIntent());
        // Idling, advancing the clock and calling computeScroll let the drawer's closing slide
        // reach its end before isDrawerOpen is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gaveta.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gaveta.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void buscaDeCategoriasIgnoraAcentos() {
        SearchView busca = act.findViewById(R.id.search_pontos_menu);
        // false only sets the text without submitting; the filter reacts to the text change once
        // the looper idles.
        busca.setQuery("combustivel", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Postos de Combustível]", linhas(categorias, R.id.txtPontos).toString());

        // Upper case with an accent finds the same category as "combustivel", so matching ignores
        // both case and accents.
        busca.setQuery("COMBUSTÍVEL", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Postos de Combustível]", linhas(categorias, R.id.txtPontos).toString());
        ImageView icone = categorias.getChildAt(0).findViewById(R.id.imgPonto);
        assertEquals(R.mipmap.ic_fuel, shadowOf(icone.getDrawable()).getCreatedFromResId());
        // After filtering, the fuel row is child 0, yet the intent carries 1, its position in the
        // full category list.
        assertEquals(1, tocar(0).getIntExtra("position", -1));

        busca.setQuery("referencia", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Referência]", linhas(categorias, R.id.txtPontos).toString());
    }

    @Test
    public void postosDaBuscaDeLugaresEBuscaNaLista() {
        // Removing vicinity from one station makes its row show "Sem endereço" in place of an
        // address.
        for (JsonElement posto : servidor.dados().getAsJsonArray("postos"))
            if (posto.getAsJsonObject().get("name").getAsString().equals("Posto Shell Efapi"))
                posto.getAsJsonObject().remove("vicinity");

        // The pt-rBR qualifier in the test config makes the distances print with a decimal comma,
        // as in "2,4".
        MapsPontosActivity mapa = abrirMapa(tocar(1), -27.10, -52.62);
        RecyclerView lista = mapa.findViewById(R.id.recyclerView);
        // Posto Ale Concórdia (about 58 km) is beyond the search radius.
        assertEquals("[Posto Ipiranga Centro | 0,0 | Av. Getúlio Dorneles Vargas, 2010-N - Centro, Chapecó, "
                + "Auto Posto BR Passo dos Fortes | 2,4 | Rua Fernando Machado, 2300-E - Passo dos Fortes, Chapecó, "
                + "Posto Shell Efapi | 3,4 | Sem endereço, "
                + "Posto Petrobras Xaxim | 17,5 | BR-282, km 561 - Xaxim]", linhasPontos(lista).toString());
        assertEquals(4, marcadores(mapa).size());

        SearchView busca = mapa.findViewById(R.id.search);
        // "Chapecó" matches the address text, "17,5" matches the distance text and "shell" matches
        // a name regardless of case.
        busca.setQuery("Chapecó", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Posto Ipiranga Centro, Auto Posto BR Passo dos Fortes]", linhas(lista, R.id.txtTitlePontosUp).toString());
        busca.setQuery("17,5", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Posto Petrobras Xaxim]", linhas(lista, R.id.txtTitlePontosUp).toString());
        busca.setQuery("shell", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Posto Shell Efapi]", linhas(lista, R.id.txtTitlePontosUp).toString());
    }

    @Test
    public void semPontoPertoNaoHaInformacoesEVoltarMantemAGaveta() {
        Intent intent = tocar(0);
        // Porto Alegre: every reference point of the client is more than 300 km away.
        MapsPontosActivity mapa = abrirMapa(intent, -30.03, -51.23);
        RecyclerView lista = mapa.findViewById(R.id.recyclerView);
        // With no point nearby, the list shows one placeholder row, the search box is hidden and
        // the map has no markers.
        assertEquals("[Não há informações]", linhas(lista, R.id.txtTitlePontosUp).toString());
        assertEquals(View.GONE, mapa.findViewById(R.id.search).getVisibility());
        assertEquals(0, marcadores(mapa).size());

        mapa.findViewById(R.id.btnBack).performClick();
        // btnBack answers finish "false", and after that result the drawer must still be open.
        assertEquals("false", shadowOf(mapa).getResultIntent().getStringExtra("finish"));
        shadowOf(act).receiveResult(intent, Activity.RESULT_OK, shadowOf(mapa).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gaveta.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void meuLocalSemPosicaoNaoDerrubaEOGpsParaComATela() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Without a last known location, the my-location tap must return without effect instead of
        // throwing.
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        ActivityController<MapsPontosActivity> tela = Robolectric.buildActivity(MapsPontosActivity.class, tocar(3)).setup();
        MapsPontosActivity mapa = tela.get();

        // No fix yet: the tap does nothing.
        ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.map_rastreador)).getMap().clickMyLocationButton();
        // The activity registers itself as a location listener even though there is no fix yet.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(mapa));

        // Stopping removes the listener and restarting adds it back, so GPS updates follow the
        // screen's visible lifetime; destroy must leave it removed.
        tela.pause().stop();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(mapa));
        tela.restart().resume();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(mapa));
        tela.pause().stop().destroy();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(mapa));
    }

    /** Taps the category row and returns the intent it started. */
    private Intent tocar(int linha) {
        // The click target is the row's lLayout. getNextStartedActivity consumes the intent, so
        // every call returns the newest intent not yet taken.
        categorias.getChildAt(linha).findViewById(R.id.lLayout).performClick();
        return shadowOf(act).getNextStartedActivity();
    }

    /** Builds MapsPontosActivity with the intent, the device last seen (network) at lat, lng. */
    private MapsPontosActivity abrirMapa(Intent intent, double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location local = new Location(LocationManager.NETWORK_PROVIDER);
        local.setLatitude(lat);
        local.setLongitude(lng);
        // The provider is enabled and given a last location before the activity is built, because
        // the screen reads the location while it sets up.
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, local);
        MapsPontosActivity mapa = Robolectric.buildActivity(MapsPontosActivity.class, intent).setup().get();
        RecyclerView lista = mapa.findViewById(R.id.recyclerView);
        // Points arrive after setup, so the method waits until the list has rows; a screen that
        // never shows a row would keep this wait going.
        Servidor.esperar(() -> lista.getChildCount() > 0);
        return mapa;
    }

    private static List<String> marcadores(MapsPontosActivity mapa) {
        List<String> r = new ArrayList<>();
        // Collects the titles of all markers in the order the map returns them; the tests compare
        // this list with the row order.
        for (Marker m : ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.map_rastreador)).getMap().getMarkers())
            r.add(m.getTitle());
        return r;
    }

    private static List<String> linhasPontos(RecyclerView lista) {
        // Rows are read as title, distance and subtitle, which gives entries like "Mercado Xaxim |
        // 17,5 | Rua Rui Barbosa, ...".
        return linhas(lista, R.id.txtTitlePontosUp, R.id.txtKmPontosUp, R.id.txtSubtitlePontosUp);
    }

    /** The texts each shown row holds under the given ids, joined with " | ". */
    private static List<String> linhas(ViewGroup lista, int... ids) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            List<String> campos = new ArrayList<>();
            for (int id : ids)
                campos.add(((TextView) lista.getChildAt(i).findViewById(id)).getText().toString());
            r.add(String.join(" | ", campos));
        }
        return r;
    }
}
