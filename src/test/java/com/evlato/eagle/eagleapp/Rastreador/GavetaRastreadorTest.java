/*
 * Signs in as a tracker user, opens the navigation drawer of MainRastreadorActivity and works two
 * of its tabs. Tab 0 lists the fleet and has a search box; tab 2 shows alerts grouped into panic
 * and speed. Assertions read the text views of the rows on screen through linhas. They also read
 * or change alert statuses in the server's JSON, where alstatus goes from N to L once an alert
 * counts as read. The activity and drawer are kept in fields, so tearDown can pass the activity to
 * Servidor.pararAtualizacao and tests can check whether the drawer is still open.
 */
package com.evlato.eagle.eagleapp.Rastreador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evlato.eagle.eagleapp.R;
import com.evlato.eagle.eagleapp.Servidor;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

/** The tracker drawer's vehicles and alerts tabs, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class GavetaRastreadorTest {

    /**
     * Started before every test; alerta edits its JSON so the server's next answers change.
     */
    private BackendServer servidor;
    /**
     * Set by abrirAba or by the recreate test. tearDown passes it to Servidor.pararAtualizacao
     * only when it was set.
     */
    private MainRastreadorActivity act;
    /**
     * Set by abrirAba and used by assentar and the open-drawer checks.
     */
    private DrawerLayout gaveta;

    @Before
    public void setUp() {
        servidor = Servidor.iniciar();
    }

    @After
    public void tearDown() {
        if (act != null) Servidor.pararAtualizacao(act);
    }

    @Test
    public void veiculosDaGavetaFiltramECentralizamOMapa() {
        // Each row shows plate and description; the vehicle with no position is marked in its
        // description.
        ViewPager abas = abrirAba("1001", 0);
        RecyclerView lista = abas.findViewById(R.id.recycler_veic);
        assertEquals("[MLZ-4821 | VW Delivery 11.180 Baú, QIB-7D35 | Fiat Strada Working, "
                        + "RXT-2A19 | Scania R450 Cavalo Mecânico, ATX-9F02 | Honda CG 160 Cargo (módulo sem posição)]",
                linhas(lista, R.id.tv_menu_placa, R.id.tv_menu_descricao).toString());

        ((SearchView) abas.findViewById(R.id.search_veic_menu)).setQuery("STRADA", false);
        // Uppercase STRADA still matches Fiat Strada Working, leaving one row.
        Servidor.esperar(() -> lista.getChildCount() == 1);
        assertEquals("[QIB-7D35 | Fiat Strada Working]", linhas(lista, R.id.tv_menu_placa, R.id.tv_menu_descricao).toString());

        // Tapping the row centres the map on the vehicle's position at zoom 16. The drawer counts
        // as closed only after assentar has run its slide.
        lista.getChildAt(0).performClick();
        GoogleMap mapa = ((SupportMapFragment) act.getSupportFragmentManager().findFragmentById(R.id.map_rastreador)).getMap();
        assertEquals(new LatLng(-26.9991, -52.6003), mapa.getCameraPosition().target);
        assertEquals(16f, mapa.getCameraPosition().zoom, 0f);
        assentar();
        assertFalse(gaveta.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void veiculoSemPosicaoAvisaEMantemAGaveta() {
        ViewPager abas = abrirAba("1001", 0);
        RecyclerView lista = abas.findViewById(R.id.recycler_veic);
        ((SearchView) abas.findViewById(R.id.search_veic_menu)).setQuery("atx", false);
        Servidor.esperar(() -> lista.getChildCount() == 1);

        // ATX-9F02 has no position: the tap shows a toast with a custom view, and the drawer stays
        // open.
        lista.getChildAt(0).performClick();
        assentar();
        TextView aviso = ShadowToast.getLatestToast().getView().findViewById(R.id.tvTexto);
        assertEquals("Veículo sem posição", aviso.getText().toString());
        assertTrue(gaveta.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void alertasDaGavetaAgrupamEMarcamLidos() {
        // User 1001 has 3 panic alerts and 4 speed alerts, shown as the group subtitles.
        ExpandableListView lista = alertas("1001");
        assertEquals("[Pânico | 3 Alertas de Pânico, Velocidade | 4 Alertas de Velocidade]",
                linhas(lista, R.id.heading, R.id.subtitle).toString());

        // Expanding the panic group lists its three alerts newest first. The server then gets 7001
        // and 7002 as L, while 7003, a speed alert, stays N.
        tocar(lista, 0);
        assertEquals("[Pânico, MLZ-4821 | 17/12/26 - 09:12 | 0Km/h, QIB-7D35 | 16/12/26 - 10:41 | 0Km/h, "
                + "RXT-2A19 | 15/12/26 - 22:10 | 0Km/h, Velocidade]", linhas(lista, R.id.heading, R.id.code, R.id.name, R.id.population).toString());
        Servidor.esperar(() -> status(7002).equals("L") && status(7001).equals("L"));
        assertEquals("N", status(7003));

        // Binding the open group's rows again neither notifies nor sends its alerts again.
        int[] avisos = {0};
        // Counts onChanged calls on the adapter during the 100 ms after invalidateViews.
        lista.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                avisos[0]++;
            }
        });
        alerta(7002).addProperty("alstatus", "N");
        lista.invalidateViews();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, avisos[0]);

        // Opening the group already marked 7001; unread again, only the tap's PATCH can mark it.
        alerta(7001).addProperty("alstatus", "N");
        // With panic expanded, position 1 is its first row, MLZ-4821. The tap sends 7001 back to
        // L, while 7002 stays N.
        tocar(lista, 1);
        Servidor.esperar(() -> status(7001).equals("L"));
        assertEquals("N", status(7002));

        // Position 4 is the speed header below the three panic rows. Opening it collapses panic
        // and lists four speed alerts newest first.
        tocar(lista, 4);
        assertEquals("[Pânico, Velocidade, QIB-7D35 | 17/12/26 - 14:25 | 81Km/h, MLZ-4821 | 17/12/26 - 08:20 | 104Km/h, "
                        + "RXT-2A19 | 17/12/26 - 06:40 | 126Km/h, MLZ-4821 | 16/12/26 - 10:05 | 91Km/h]",
                linhas(lista, R.id.heading, R.id.code, R.id.name, R.id.population).toString());
        Servidor.esperar(() -> status(7003).equals("L") && status(7004).equals("L") && status(7005).equals("L"));
        // 7101 is user 1101's alert, so opening 1001's speed group leaves it N.
        assertEquals("N", status(7101));
    }

    @Test
    public void buscaDeAlertasMantemOsQueCombinam() {
        ExpandableListView lista = alertas("1001");
        // The alert search box is a sibling of the list under the same parent view.
        SearchView busca = ((View) lista.getParent()).findViewById(R.id.searchall);

        // Searching 126 drops the panic group, but the speed subtitle still reads 4, the count
        // before filtering.
        busca.setQuery("126", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Velocidade | 4 Alertas de Velocidade]", linhas(lista, R.id.heading, R.id.subtitle).toString());
        tocar(lista, 0);
        assertEquals("[Velocidade, RXT-2A19 | 17/12/26 - 06:40 | 126Km/h]", linhas(lista, R.id.heading, R.id.code, R.id.name, R.id.population).toString());

        // MLZ matches one panic alert and two speed alerts.
        busca.setQuery("MLZ", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, lista.getExpandableListAdapter().getGroupCount());
        assertEquals(1, lista.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(2, lista.getExpandableListAdapter().getChildrenCount(1));

        // An empty query brings back all 3 and 4 alerts.
        busca.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, lista.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(4, lista.getExpandableListAdapter().getChildrenCount(1));
    }

    @Test
    public void semAlertasDePanicoAvisaEAbreVelocidade() {
        // User 1101 has no panic alerts, so the panic group shows a notice instead of a count.
        // Position 1 is then the speed header.
        ExpandableListView lista = alertas("1101");
        assertEquals("[Pânico | Não há alertas de Pânico, Velocidade | 1 Alertas de Velocidade]",
                linhas(lista, R.id.heading, R.id.subtitle).toString());

        tocar(lista, 1);
        assertEquals("[Pânico, Velocidade, IZR-6C48 | 16/12/26 - 10:20 | 66Km/h]",
                linhas(lista, R.id.heading, R.id.code, R.id.name, R.id.population).toString());
        Servidor.esperar(() -> status(7101).equals("L"));
    }

    @Test
    public void alertaComVelocidadeVaziaAvisaEABuscaNaoQuebra() {
        // An empty alvelocidade makes loading the alerts fail with a toast. Resetting ShadowToast
        // first keeps an older toast from satisfying the wait.
        alerta(7003).addProperty("alvelocidade", "");
        ShadowToast.reset();
        ViewPager abas = abrirAba("1001", 2);
        Servidor.esperar(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Erro ao buscar alertas!", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTexto)).getText().toString());

        // No list came, so typing in the search has nothing to filter.
        ((SearchView) abas.findViewById(R.id.searchall)).setQuery("MLZ", false);
        shadowOf(Looper.getMainLooper()).idle();
        // A null adapter shows that the search created no list of its own.
        assertNull(((ExpandableListView) abas.findViewById(R.id.expandableList)).getExpandableListAdapter());
    }

    @Test
    public void abasDaGavetaVoltamQuandoATelaERecriada() {
        // A controller is needed to call recreate. Its intent is taken from a screen signed in
        // through abrirRastreador.
        ActivityController<MainRastreadorActivity> tela = Robolectric.buildActivity(MainRastreadorActivity.class,
                Servidor.abrirRastreador("1001").getIntent()).setup();
        Servidor.pararAtualizacao(tela.get());
        ((TabLayout) tela.get().findViewById(R.id.sliding_tabs_rastreador)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate builds a new activity instance, so act and pararAtualizacao are applied again
        // to the new one. Tab 2, selected before, comes back with both alert groups loaded.
        tela.recreate();
        act = tela.get();
        Servidor.pararAtualizacao(act);
        ExpandableListView lista = act.findViewById(R.id.expandableList);
        Servidor.esperar(() -> lista.getExpandableListAdapter() != null && lista.getChildCount() == 2);
        assertEquals("[Pânico | 3 Alertas de Pânico, Velocidade | 4 Alertas de Velocidade]",
                linhas(lista, R.id.heading, R.id.subtitle).toString());

        // The restored vehicles tab gets the fleet when the drawer opens.
        Servidor.esperar(() -> act.veiculos != null);
        ((TabLayout) act.findViewById(R.id.sliding_tabs_rastreador)).getTabAt(0).select();
        ((DrawerLayout) act.findViewById(R.id.drawer_layout_rastreador)).openDrawer(GravityCompat.START, false);
        // The restored fleet tab gets its four vehicles only after veiculos is set and the drawer
        // opens.
        RecyclerView frota = act.findViewById(R.id.recycler_veic);
        Servidor.esperar(() -> frota.getAdapter() != null && frota.getAdapter().getItemCount() == 4);
    }

    /** Signs in, opens the drawer and selects the tab; returns the drawer's ViewPager. */
    private ViewPager abrirAba(String codigo, int aba) {
        // Waits for act.veiculos before touching the drawer. openDrawer with false skips the
        // animation, and the idle lets the tab switch settle.
        act = Servidor.abrirRastreador(codigo);
        Servidor.esperar(() -> act.veiculos != null);
        gaveta = act.findViewById(R.id.drawer_layout_rastreador);
        gaveta.openDrawer(GravityCompat.START, false);
        ((TabLayout) act.findViewById(R.id.sliding_tabs_rastreador)).getTabAt(aba).select();
        shadowOf(Looper.getMainLooper()).idle();
        return act.findViewById(R.id.viewpager_rastreador);
    }

    private ExpandableListView alertas(String codigo) {
        // Two children on screen are the two group headers, the sign that the alert list has
        // loaded.
        ExpandableListView lista = abrirAba(codigo, 2).findViewById(R.id.expandableList);
        Servidor.esperar(() -> lista.getExpandableListAdapter() != null && lista.getChildCount() == 2);
        return lista;
    }

    private void tocar(ExpandableListView lista, int posicao) {
        // Clicks by flat position: a header expands or collapses its group, and a child row fires
        // its listener. The idle then runs what those post.
        lista.performItemClick(lista.getChildAt(posicao), posicao, lista.getItemIdAtPosition(posicao));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer's slide run to its end (nothing draws it here, so its scroll is stepped). */
    private void assentar() {
        // One second of looper time runs the slide's scheduled steps. computeScroll then moves the
        // drawer to its final offset, and the last idle runs what that posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        gaveta.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts each shown row holds under the given ids, joined with " | ". */
    private static List<String> linhas(android.view.ViewGroup lista, int... ids) {
        List<String> r = new ArrayList<>();
        // Only the rows currently laid out are read. An id missing from a row is skipped, so group
        // headers give only their title and child rows only code, name and speed.
        for (int i = 0; i < lista.getChildCount(); i++) {
            List<String> campos = new ArrayList<>();
            for (int id : ids) {
                TextView t = lista.getChildAt(i).findViewById(id);
                if (t != null) campos.add(t.getText().toString());
            }
            r.add(String.join(" | ", campos));
        }
        return r;
    }

    /**
     * Returns the live JsonObject, so edits reach the server's next answers; an unknown code fails
     * the test with AssertionError.
     */
    private com.google.gson.JsonObject alerta(int codigo) {
        for (JsonElement e : servidor.dados().getAsJsonArray("alertas"))
            if (e.getAsJsonObject().get("alcodigo").getAsInt() == codigo) return e.getAsJsonObject();
        throw new AssertionError(codigo);
    }

    /**
     * In these tests N marks an unread alert and L a read one.
     */
    private String status(int codigo) {
        return alerta(codigo).get("alstatus").getAsString();
    }
}
