/*
 * Signs in as driver 2001, opens MainActivity with the login's intent and checks what the sync
 * leaves behind. The checks cover the SQLite tables, the sincronia and pontos_config preferences,
 * and the route list and counters on screen. Each test clears DatabaseHelper's static instance
 * before it runs. Tests edit the server's JSON in place so the next sync sees a finished item, an
 * unreadable weight, a blocked user or an unknown one. Waits either give Servidor.esperar a
 * condition, or idle the main looper for a fixed time when the point is that nothing should
 * change.
 */
package com.evlato.eagle.eagleapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evlato.eagle.eagleapp.Adapter.SimpleAdapter;
import com.evlato.eagle.eagleapp.DB.DatabaseHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.BackendServer;

/** The driver's home and the reference-points map, from the driver's login. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Started before every test; editing its dados() JSON changes the answers of later requests.
     */
    private BackendServer servidor;
    /**
     * Robolectric's application, used for preferences, system services and the database helper.
     */
    private Application app;

    /** The shared DatabaseHelper outlives a test: each test starts from a new, empty database. */
    @Before
    public void setUp() {
        servidor = Servidor.iniciar();
        app = RuntimeEnvironment.getApplication();
        // Writes null into DatabaseHelper's static field by its name, so renaming mInstance there
        // breaks this setup without a compile error.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
    }

    /**
     * Builds, creates, starts and resumes MainActivity with the given intent, and returns it
     * without waiting for any sync.
     */
    private MainActivity abrir(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Opens the driver's home and waits for the route items of the sync in its list. */
    private MainActivity abrirSincronizado(Intent intent) {
        MainActivity act = abrir(intent);
        RecyclerView lista = act.findViewById(R.id.recycler_itens_rota);
        // Seven is the number of route items driver 2001 has across routes 9001 and 9002 in the
        // server data; only then does the list count as synced.
        Servidor.esperar(() -> lista.getAdapter().getItemCount() == 7);
        return act;
    }

    /** Idles the main looper for a while: long enough for an answer of the local stand-in to arrive. */
    private static void aguardarSemPedido() throws InterruptedException {
        // Fifty rounds of idling plus a 30 ms sleep give about 1.5 s for a background answer to
        // post to the main looper. Tests use this before checking that nothing changed.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /**
     * Runs raw SQL on the current database and returns the first column of every row as text, in
     * the order the query gives. The cursor is closed by try-with-resources.
     */
    private List<String> valores(String sql) {
        List<String> r = new ArrayList<>();
        try (Cursor c = DatabaseHelper.getInstance(app).getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) r.add(c.getString(0));
        }
        return r;
    }

    private static String texto(MainActivity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Binds every adapter position into a newly created holder rather than reading the
     * RecyclerView's children, so items that were never laid out are read too.
     */
    private static List<String> linhas(MainActivity act) {
        RecyclerView lista = act.findViewById(R.id.recycler_itens_rota);
        SimpleAdapter adapter = (SimpleAdapter) lista.getAdapter();
        List<String> r = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            SimpleAdapter.SimpleHolder h = adapter.createViewHolder(lista, 0);
            adapter.bindViewHolder(h, i);
            r.add(h.texto.getText().toString());
        }
        return r;
    }

    /**
     * Preferences where a sync records sinc_pontos_referencia and its last message.
     */
    private SharedPreferences sincronia() {
        return app.getSharedPreferences("sincronia", Context.MODE_PRIVATE);
    }

    /**
     * Returns the live user record with the given usacodigo, so edits to it change the server's
     * next answers; an unknown code throws.
     */
    private JsonObject usuarioNoServidor(int codigo) {
        for (JsonElement e : servidor.dados().getAsJsonArray("usuarios_app"))
            if (e.getAsJsonObject().get("usacodigo").getAsInt() == codigo) return e.getAsJsonObject();
        throw new IllegalArgumentException("usuário " + codigo);
    }

    @Test
    public void motoristaSincronizaPontosERotasEVeOsItensDaRota() {
        MainActivity act = abrirSincronizado(Servidor.entrar("2001"));

        // The header joins the driver's name and plate with " - ".
        assertEquals("Marcos Antônio da Silva - MLZ-4821", texto(act, R.id.tv_motorista_main));
        // Eleven geo points arrive, and their ponto_referencia rows come in _id order as five E,
        // three C and three R.
        assertEquals(Arrays.asList("8001", "8002", "8003", "8101", "8102", "8103", "8104", "8105", "8201", "8202", "8203"),
                valores("SELECT point_code FROM geo_point ORDER BY point_code"));
        assertEquals(Arrays.asList("E", "E", "E", "E", "E", "C", "C", "C", "R", "R", "R"),
                valores("SELECT tipo_ponto FROM ponto_referencia ORDER BY _id"));
        assertTrue(sincronia().getBoolean("sinc_pontos_referencia", false));
        assertEquals("Atualização de Pontos Completada com Sucesso!", sincronia().getString("sinc_pontos_referencia_last_message", ""));
        // The same sync also stores the two routes and four justifications.
        assertEquals(Arrays.asList("9001", "9002"), valores("SELECT rocodigo FROM rotas ORDER BY rocodigo"));
        assertEquals(Arrays.asList("1", "2", "3", "4"), valores("SELECT jucodigo FROM justificativas"));

        List<String> linhas = linhas(act);
        List<String> ordens = new ArrayList<>();
        // Each row starts with its order number and a space. The two routes each restart at 1, so
        // the list reads 1,1,2,2,3,3,4.
        for (String l : linhas) ordens.add(l.substring(0, l.indexOf(' ')));
        assertEquals(Arrays.asList("1", "1", "2", "2", "3", "3", "4"), ordens);
        // Compared as a set because rows sharing an order may come from either route. The letter
        // in parentheses is the status: F counts as finished, P as justified and A as waiting,
        // giving 3, 1 and 3 here.
        assertEquals(new HashSet<>(Arrays.asList("1 - Supermercado Bom Preço - Centro (F)",
                "2 - Farmácia São João - Passo dos Fortes (F)", "3 - Mercado Xaxim (P)", "4 - Atacadão Xanxerê (A)",
                "1 - Frigorífico Seminário - Coleta (F)", "2 - Cooperativa Agrícola Guatambu (A)",
                "3 - Comercial Joaçaba (A)")), new HashSet<>(linhas));
        assertEquals("Finalizados: 3", texto(act, R.id.tv_finalizados));
        assertEquals("Justificados: 1", texto(act, R.id.tv_justificados));
        assertEquals("Aguardando: 3", texto(act, R.id.tv_aguardando));
        // Cooperativa Agrícola Guatambu is, among the three A items, the one with the lowest
        // order, 2.
        assertEquals("Próximo: Cooperativa Agrícola Guatambu", texto(act, R.id.tv_proximo));
    }

    @Test
    public void diaJaSincronizadoSoPedeForcadoESemInternetNadaPede() throws Exception {
        Intent intent = Servidor.entrar("2001");
        SharedPreferences config = app.getSharedPreferences("pontos_config", Context.MODE_PRIVATE);
        // Uses the same dd-MM-yyyy form the app stores. Right after the login, notUpdatedDay
        // already holds today.
        String hoje = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        assertEquals(hoje, config.getString("notUpdatedDay", ""));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored after the offline click.
        NetworkInfo rede = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Even a forced refresh while offline must leave sincronia empty, geo_point empty and the
        // pending day still today.
        abrir(intent).findViewById(R.id.bt_atualizar).performClick();
        aguardarSemPedido();
        assertTrue(sincronia().getAll().isEmpty());
        assertTrue(valores("SELECT _id FROM geo_point").isEmpty());
        assertEquals(hoje, config.getString("notUpdatedDay", ""));

        shadowOf(cm).setActiveNetworkInfo(rede);
        abrirSincronizado(intent);
        // A completed sync moves the pending day away from today.
        assertFalse(hoje.equals(config.getString("notUpdatedDay", "")));

        // The server now has item 90014 finished; the synced day asks nothing until forced.
        for (JsonElement e : servidor.dados().getAsJsonArray("itens_rota"))
            if (e.getAsJsonObject().get("ircodigo").getAsInt() == 90014) e.getAsJsonObject().addProperty("irstatus", "F");
        // Clearing sincronia is how the test tells whether a new sync ran.
        sincronia().edit().clear().commit();
        // Reopening on a day already synced requests nothing, so Finalizados stays at 3 though the
        // server now has 90014 finished.
        MainActivity act = abrir(intent);
        aguardarSemPedido();
        assertTrue(sincronia().getAll().isEmpty());
        assertEquals("Finalizados: 3", texto(act, R.id.tv_finalizados));

        // The update button forces a sync: 90014 moves from waiting to finished, giving 4 finished
        // and 2 waiting, with all seven items still listed.
        act.findViewById(R.id.bt_atualizar).performClick();
        Servidor.esperar(() -> texto(act, R.id.tv_finalizados).equals("Finalizados: 4"));
        assertTrue(sincronia().getBoolean("sinc_pontos_referencia", false));
        assertEquals("Aguardando: 2", texto(act, R.id.tv_aguardando));
        assertEquals(7, linhas(act).size());
    }

    @Test
    public void diaPendenteQueJaPassouOuQueFaltaSincronizaSemForcar() throws Exception {
        Intent intent = Servidor.entrar("2001");
        SharedPreferences config = app.getSharedPreferences("pontos_config", Context.MODE_PRIVATE);
        // After a sync, the pending day becomes tomorrow in dd-MM-yyyy.
        String amanha = LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));

        // A day without opening the app leaves the pending day behind.
        config.edit().putString("notUpdatedDay", "01-01-2020").commit();
        // A pending day in the past makes opening the screen sync on its own, with no button
        // press.
        abrirSincronizado(intent);
        assertEquals(amanha, config.getString("notUpdatedDay", ""));

        // No pending day at all.
        config.edit().remove("notUpdatedDay").commit();
        // With the key absent, opening also syncs and stores tomorrow. The idle afterwards lets
        // any remaining work run before the test ends.
        abrir(intent);
        Servidor.esperar(() -> amanha.equals(config.getString("notUpdatedDay", "")));
        aguardarSemPedido();
    }

    @Test
    public void rotaIlegivelMantemAsRotasEOsItensGuardados() throws Exception {
        Intent intent = Servidor.entrar("2001");
        MainActivity act = abrirSincronizado(intent);
        // An empty irpeso on item 90014 makes the routes part of the next answer unreadable.
        for (JsonElement e : servidor.dados().getAsJsonArray("itens_rota"))
            if (e.getAsJsonObject().get("ircodigo").getAsInt() == 90014) e.getAsJsonObject().addProperty("irpeso", "");
        sincronia().edit().clear().commit();

        act.findViewById(R.id.bt_atualizar).performClick();
        // The points flag still turns true, so the points part of the sync completes even though
        // the routes part fails.
        Servidor.esperar(() -> sincronia().getBoolean("sinc_pontos_referencia", false));
        aguardarSemPedido();
        // The seven items and both routes from the first sync are still stored, so the unreadable
        // answer wiped nothing.
        assertEquals(7, valores("SELECT ircodigo FROM itens_rotas").size());
        assertEquals(Arrays.asList("9001", "9002"), valores("SELECT rocodigo FROM rotas ORDER BY rocodigo"));
    }

    @Test
    public void sincroniaRecusadaGuardaOErroENadaArmazena() {
        Intent intent = Servidor.entrar("2001");
        SharedPreferences login = app.getSharedPreferences("pref_login", Context.MODE_PRIVATE);
        // A one-element array lets the lambda keep the last sync message. The listener rereads it
        // on every change to sincronia.
        String[] mensagem = {""};
        SharedPreferences.OnSharedPreferenceChangeListener ouvinte =
                (p, chave) -> mensagem[0] = p.getString("sinc_pontos_referencia_last_message", "");
        sincronia().registerOnSharedPreferenceChangeListener(ouvinte);

        // Blocked on the server after the login: 402.
        usuarioNoServidor(2001).addProperty("usabloqueado", true);
        // usabloqueado makes the server refuse the sync. The app then stores the refusal text,
        // writes the flag as false and clears pref_login.
        MainActivity act = abrir(intent);
        Servidor.esperar(() -> mensagem[0].equals("Usuário Inativo no Sistema!"));
        // The default of true makes this assertion require that false was actually written.
        assertFalse(sincronia().getBoolean("sinc_pontos_referencia", true));
        assertTrue(login.getAll().isEmpty());
        assertEquals(0, linhas(act).size());

        // No longer known to the server: 403.
        usuarioNoServidor(2001).addProperty("usacodigo", 2999);
        // A usacodigo the server no longer knows gets the unauthorized message. Since no sync has
        // succeeded in this test, geo_point and rotas stay empty.
        act = abrir(intent);
        Servidor.esperar(() -> mensagem[0].equals("Erro ao sincronizar Pontos! Operação não autorizada"));
        assertFalse(sincronia().getBoolean("sinc_pontos_referencia", true));
        assertTrue(valores("SELECT _id FROM geo_point").isEmpty());
        assertTrue(valores("SELECT rocodigo FROM rotas").isEmpty());
        assertEquals(0, linhas(act).size());
    }

    @Test
    public void mapaDePontosDesenhaCadaPontoComSeuRaioETitulo() {
        MainActivity main = abrirSincronizado(Servidor.entrar("2001"));

        // Robolectric only records started activities, so the recorded intent is fed into a newly
        // built MapsActivity.
        main.findViewById(R.id.bt_mapa_pontos).performClick();
        Intent aberta = shadowOf(main).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), aberta.getComponent().getClassName());
        MapsActivity mapa = Robolectric.buildActivity(MapsActivity.class, aberta).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        GoogleMap map = ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        Set<String> esperados = new HashSet<>();
        for (JsonElement e : servidor.dados().getAsJsonArray("pontos")) {
            JsonObject po = e.getAsJsonObject();
            // Only client 10's points are expected. Each entry joins description,
            // latitude,longitude and radius, in the same form as the drawn side below.
            if (po.get("pocodigocliente").getAsInt() == 10)
                esperados.add(po.get("podescricao").getAsString() + " " + po.get("polatitude").getAsDouble() + ","
                        + po.get("polongitude").getAsDouble() + " " + po.get("poraio").getAsDouble());
        }
        assertEquals(11, esperados.size());
        List<Marker> marcadores = map.getMarkers();
        List<Circle> circulos = map.getCircles();
        // Markers and circles are paired by index: each circle must share its marker's position,
        // so both lists are in the same order.
        assertEquals(esperados.size(), circulos.size());
        Set<String> desenhados = new HashSet<>();
        for (int i = 0; i < marcadores.size(); i++) {
            Marker m = marcadores.get(i);
            assertEquals(m.getPosition(), circulos.get(i).getCenter());
            desenhados.add(m.getTitle() + " " + m.getPosition().latitude + "," + m.getPosition().longitude
                    + " " + circulos.get(i).getRadius());
        }
        assertEquals(esperados, desenhados);
    }
}
