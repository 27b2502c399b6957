/*
 * Tests MapsRastreadorActivity under Robolectric against a BackendServer that Servidor.iniciar
 * starts before each test. Each test reaches the map through the intent the tracker's menu starts,
 * builds the activity with it and waits with Servidor.esperar for markers or a toast. It then
 * usually stops the polling with Servidor.pararAtualizacao so later assertions see a fixed state.
 * Some tests edit the server's JSON through dado before a poll to cause parse failures or error
 * answers. They read or set the private mMap, veiculos and runner and call startTask by reflection
 * to drive single polls.
 */
package com.evlato.eagle.eagleapp.Rastreador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.evlato.eagle.eagleapp.R;
import com.evlato.eagle.eagleapp.Servidor;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the prefix is drawn on the icon
public class MapsRastreadorActivityTest {

    /**
     * Set again before each test; dado reads and edits the JSON that its dados() returns.
     */
    private BackendServer servidor;

    @Before
    public void setUp() {
        servidor = Servidor.iniciar();
    }

    /** The intent the tracker's "open map" item starts. */
    private static Intent abrirMapaPeloMenu(String codigo) {
        // Opens the tracker for the given user code and fires the open-map item straight on the
        // drawer's menu, with no real tap.
        MainRastreadorActivity rastreador = Servidor.abrirRastreador(codigo);
        ((NavigationView) rastreador.findViewById(R.id.nav_rastreador)).getMenu()
                .performIdentifierAction(R.id.rast_open_map, 0);
        // getNextStartedActivity consumes the intent, so it is not left queued on the tracker's
        // shadow.
        return shadowOf(rastreador).getNextStartedActivity();
    }

    private static GoogleMap mapa(MapsRastreadorActivity act) {
        // The map lives in the SupportMapFragment with id R.id.map; its markers and camera are
        // what the tests inspect.
        return ((SupportMapFragment) act.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static Marker em(GoogleMap mapa, double lat) {
        // Markers are matched by exact == on latitude, so the latitudes in the tests must equal
        // the server's values digit for digit.
        for (Marker m : mapa.getMarkers())
            if (m.getPosition().latitude == lat)
                return m;
        // Fails with the missing latitude instead of returning null, so a missing vehicle shows up
        // as a clear assertion error.
        throw new AssertionError("nenhum marcador em " + lat);
    }

    private static Bitmap comPrefixo(MapsRastreadorActivity act, String icone, String prefixo) {
        // Builds the expected icon: decodes the named drawable and copies it to a mutable
        // ARGB_8888 bitmap, because a Canvas can only draw on a mutable bitmap.
        Bitmap b = BitmapFactory.decodeResource(act.getResources(),
                act.getResources().getIdentifier(icone, "drawable", act.getPackageName())).copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setTextSize(20);
        // The prefix is drawn at x 10, y 50 with text size 20; the tests compare pixels with
        // sameAs, so any change of size, position or paint makes them fail.
        new Canvas(b).drawText(prefixo, 10, 50, paint);
        return b;
    }

    private static String texto(MapsRastreadorActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void abrirMapaPeloMenuMostraAFrotaEOPainelDoVeiculo() {
        Intent intent = abrirMapaPeloMenu("1001");
        ActivityController<MapsRastreadorActivity> tela = Robolectric.buildActivity(MapsRastreadorActivity.class, intent).setup();
        MapsRastreadorActivity act = tela.get();
        GoogleMap mapa = mapa(act);
        // The fleet of user 1001 has four vehicles (the vehicle grid in MenuRastreadorTest also
        // has four), so four markers means the first poll was drawn.
        Servidor.esperar(() -> mapa.getMarkers().size() == 4);

        // Each icon is <type><ignition><direction> with the prefix written on it.
        assertTrue(em(mapa, -27.1003).getIcon().getBitmap().sameAs(comPrefixo(act, "cligada2", "101")));
        assertTrue(em(mapa, -26.9991).getIcon().getBitmap().sameAs(comPrefixo(act, "adesligada5", "102")));
        // The same icon without the prefix must differ, which proves the prefix text is part of
        // the marker bitmap.
        assertFalse(em(mapa, -26.9991).getIcon().getBitmap().sameAs(comPrefixo(act, "adesligada5", "")));
        Marker rxt = em(mapa, -27.2342);

        // A marker click fills the vehicle panel; this vehicle has no driver, so the panel shows
        // its placeholder text.
        mapa.clickMarker(rxt);
        assertEquals("Oeste Logística e Transportes Ltda", texto(act, R.id.tv_empresa));
        assertEquals("RXT-2A19", texto(act, R.id.tv_placa));
        assertEquals("Scania R450 Cavalo Mecânico", texto(act, R.id.tv_descricao));
        assertEquals("Não informado", texto(act, R.id.tv_motorista));
        assertEquals("412780", texto(act, R.id.tv_kms_rodados));
        // A second click must replace the driver field, so the panel is refilled on each click and
        // does not keep the first vehicle's values.
        mapa.clickMarker(em(mapa, -27.1003));
        assertEquals("Marcos Antônio da Silva", texto(act, R.id.tv_motorista));

        // Closing the screen must cancel the private polling task runner, or polls would go on
        // after the activity is destroyed.
        tela.pause().stop().destroy();
        assertTrue(((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(act, "runner")).isCancelled());
    }

    @Test
    public void comIdVeicSoAqueleVeiculoOuAvisoSemPosicao() {
        Intent intent = abrirMapaPeloMenu("1001");

        // The id_veic extra limits the screen to vehicle 102; the copy of the menu intent keeps
        // its other extras.
        MapsRastreadorActivity um = Robolectric.buildActivity(MapsRastreadorActivity.class,
                new Intent(intent).putExtra("id_veic", 102)).setup().get();
        GoogleMap mapa = mapa(um);
        Servidor.esperar(() -> !mapa.getMarkers().isEmpty());
        // Polling is stopped before counting, so a later poll cannot change the markers while they
        // are checked.
        Servidor.pararAtualizacao(um);
        assertEquals(1, mapa.getMarkers().size());
        assertEquals(-26.9991, mapa.getMarkers().get(0).getPosition().latitude, 0);
        // The camera is centred on the only vehicle shown.
        assertEquals(-26.9991, mapa.getCameraPosition().target.latitude, 0);

        // Reset so that the wait below sees only this screen's toast and not an earlier one.
        ShadowToast.reset();
        MapsRastreadorActivity semPosicao = Robolectric.buildActivity(MapsRastreadorActivity.class,
                new Intent(intent).putExtra("id_veic", 104)).setup().get();
        // Vehicle 104 has no position, so the only sign of the poll is the toast.
        Servidor.esperar(() -> ShadowToast.getLatestToast() != null);
        Servidor.pararAtualizacao(semPosicao);
        assertEquals("Veículo sem posição", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.tvTexto)).getText().toString());
        assertTrue(mapa(semPosicao).getMarkers().isEmpty());
    }

    /** Opens the map from the menu, waits for the fleet and stops the polling: each poll below is started by hand. */
    private static MapsRastreadorActivity mapaParado() {
        MapsRastreadorActivity act = Robolectric.buildActivity(MapsRastreadorActivity.class, abrirMapaPeloMenu("1001")).setup().get();
        Servidor.esperar(() -> mapa(act).getMarkers().size() == 4);
        // Leaves four markers and no running task, so each startTask call below is the only poll
        // in flight.
        Servidor.pararAtualizacao(act);
        return act;
    }

    @Test
    public void respostaAntesDoMapaProntoEDesenhadaQuandoEleChega() {
        MapsRastreadorActivity act = mapaParado();
        GoogleMap mapa = mapa(act);
        // The state before onMapReady: no map yet, nothing on it.
        ReflectionHelpers.setField(act, "mMap", null);
        ReflectionHelpers.setField(act, "veiculos", null);
        // Clearing the map makes sure the four markers checked below can only come from
        // onMapReady.
        mapa.clear();

        ReflectionHelpers.callInstanceMethod(act, "startTask");
        // A non-null veiculos means the answer was stored while mMap was still null, so nothing
        // could be drawn yet.
        Servidor.esperar(() -> ReflectionHelpers.getField(act, "veiculos") != null);
        Servidor.pararAtualizacao(act);
        // onMapReady must draw the vehicles already received; without this the first answer would
        // be lost until the next poll.
        act.onMapReady(mapa);
        assertEquals(4, mapa.getMarkers().size());
    }

    @Test
    public void respostaQueFalhaNoMeioMantemOsVeiculosDosMarcadores() {
        MapsRastreadorActivity act = mapaParado();
        // QIB-7D35, the second vehicle, comes without its km: the answer fails to parse there.
        dado("veiculos", "vecodigo", 102).remove("total_km");

        ReflectionHelpers.callInstanceMethod(act, "startTask");
        // A failed parse leaves no signal to wait for, so the test waits a fixed second by the
        // wall clock.
        long fim = System.currentTimeMillis() + 1000;
        Servidor.esperar(() -> System.currentTimeMillis() > fim);
        Servidor.pararAtualizacao(act);
        // The earlier vehicle list must still sit behind the markers, so a click still finds
        // RXT-2A19 after the failed poll.
        mapa(act).clickMarker(em(mapa(act), -27.2342));
        assertEquals("RXT-2A19", texto(act, R.id.tv_placa));
    }

    private JsonObject dado(String lista, String campo, int valor) {
        // Returns the live JsonObject from the server's data, so a remove or addProperty on it
        // changes what the server answers next.
        for (JsonElement e : servidor.dados().getAsJsonArray(lista))
            if (e.getAsJsonObject().get(campo).getAsInt() == valor)
                return e.getAsJsonObject();
        throw new AssertionError(lista + " sem " + valor);
    }

    /**
     * Opens the map, waits for the refused poll's toast and checks that polling stopped only if
     * the screen closed.
     */
    private static String avisoQueParaOMapa(Intent intent) {
        ShadowToast.reset();
        MapsRastreadorActivity act = Robolectric.buildActivity(MapsRastreadorActivity.class, intent).setup().get();
        Servidor.esperar(() -> ShadowToast.getLatestToast() != null);
        // The task must be cancelled exactly when the screen is finishing: an error that keeps the
        // screen open keeps polling, one that closes it stops it.
        assertEquals(act.isFinishing(), ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(act, "runner")).isCancelled());
        Servidor.pararAtualizacao(act);
        assertTrue(mapa(act).getMarkers().isEmpty());
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTexto)).getText().toString();
    }

    @Test
    public void buscaRecusadaAvisaESoASessaoEncerradaParaAAtualizacao() {
        // 500: the server fails on a vehicle that has no position record.
        Intent intent = abrirMapaPeloMenu("1101");
        dado("veiculos", "vecodigo", 201).remove("posicao");
        assertEquals("Erro no servidor!", avisoQueParaOMapa(intent));
        // Called between cases, before the next case edits the data again.
        servidor.reset();

        // 404: the only vehicle of 1101 left its fleet.
        intent = abrirMapaPeloMenu("1101");
        servidor.dados().getAsJsonArray("veiculos").remove(dado("veiculos", "vecodigo", 201));
        assertEquals("Veículos não encontrado!", avisoQueParaOMapa(intent));

        // 402: 1001 blocked after signing in; the saved session goes too.
        intent = abrirMapaPeloMenu("1001");
        dado("usuarios_app", "usacodigo", 1001).addProperty("usabloqueado", true);
        assertEquals("Usuário Inativo no Sistema!", avisoQueParaOMapa(intent));
        // The blocked user's saved login in pref_login must be wiped along with the screen.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("pref_login", 0).getAll().isEmpty());
    }
}
