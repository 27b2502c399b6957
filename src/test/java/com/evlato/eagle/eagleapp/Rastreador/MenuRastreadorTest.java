/*
 * Tests the tracker's drawer menu (vehicles, alerts, map) and the screens it opens, from the
 * vehicle grid through the alert types, the alert list and the actions of one alert. tocar fires a
 * menu item straight on the NavigationView; tocarMenu and avisoDoMenu then wait for a started
 * intent or a toast, and abrir builds the next screen and idles the main looper. Tests edit the
 * server's JSON through dado to make empty fleets, blocked users, read or unreadable alerts. They
 * clear the active network on the shadow ConnectivityManager to test offline behaviour. Every path
 * that fails must close its loading dialog and start no activity.
 */
package com.evlato.eagle.eagleapp.Rastreador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evlato.eagle.eagleapp.R;
import com.evlato.eagle.eagleapp.Servidor;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class MenuRastreadorTest {

    /**
     * Set again before each test; dado reads and edits the JSON that its dados() returns.
     */
    private BackendServer servidor;

    @Before
    public void setUp() {
        servidor = Servidor.iniciar();
    }

    /** Taps the item of the drawer's menu, which calls the tracker as its listener. */
    private static void tocar(MainRastreadorActivity rastreador, int item) {
        ((NavigationView) rastreador.findViewById(R.id.nav_rastreador)).getMenu().performIdentifierAction(item, 0);
    }

    /** Taps the drawer item and returns the screen its answer opens. */
    private Intent tocarMenu(MainRastreadorActivity rastreador, int item) {
        tocar(rastreador, item);
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume the
        // intent that the next line returns.
        Servidor.esperar(() -> shadowOf(rastreador).peekNextStartedActivity() != null);
        return shadowOf(rastreador).getNextStartedActivity();
    }

    /** Waits for the answer to a menu item that opens nothing and returns its toast's text. */
    private String avisoDoMenu(MainRastreadorActivity rastreador, int item) {
        ShadowToast.reset();
        tocar(rastreador, item);
        Servidor.esperar(() -> ShadowToast.getLatestToast() != null);
        // Nothing may have been started: a toast answer and a new screen are exclusive.
        assertNull(shadowOf(rastreador).getNextStartedActivity());
        return textoDoToast();
    }

    private static String textoDoToast() {
        // The toasts carry a custom view, so the text is read from its tvTexto TextView rather
        // than from the toast itself.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvTexto)).getText().toString();
    }

    private static <T extends Activity> T abrir(Class<T> tela, Intent intent) {
        T act = Robolectric.buildActivity(tela, intent).setup().get();
        // Runs the work posted to the main thread during setup, so lists and listeners are ready
        // when the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return act;
    }

    private static List<String> textos(RecyclerView lista, int id) {
        List<String> r = new ArrayList<>();
        // Only children laid out on screen are read, so rows that don't fit are missed; the alert
        // test sets a tall screen for this reason.
        for (int i = 0; i < lista.getChildCount(); i++)
            r.add(((TextView) lista.getChildAt(i).findViewById(id)).getText().toString());
        return r;
    }

    private JsonObject dado(String lista, String campo, int valor) {
        // Returns the live JsonObject, so edits to it change the server's next answers; fails if
        // no row of the list has that value.
        for (JsonElement e : servidor.dados().getAsJsonArray(lista))
            if (e.getAsJsonObject().get(campo).getAsInt() == valor)
                return e.getAsJsonObject();
        throw new AssertionError(lista + " sem " + valor);
    }

    @Test
    public void veiculoEscolhidoNoMenuEOUnicoDaProximaBusca() {
        MainRastreadorActivity rastreador = Servidor.abrirRastreador("1001");

        tocar(rastreador, R.id.rast_veiculos);
        // The loading dialog must already be up right after the tap, before the answer arrives.
        Dialog carregando = ShadowDialog.getLatestDialog();
        assertTrue(carregando instanceof ProgressDialog && carregando.isShowing());
        Servidor.esperar(() -> shadowOf(rastreador).peekNextStartedActivity() != null);
        // By the time the grid screen is started, the loading dialog has been dismissed.
        assertFalse(carregando.isShowing());

        VeiculosActivity tela = abrir(VeiculosActivity.class, shadowOf(rastreador).getNextStartedActivity());
        RecyclerView grade = tela.findViewById(R.id.recycler_view_layour_recycler);
        assertEquals(4, grade.getChildCount());
        assertTrue(textos(grade, R.id.main_card_title).contains("Fiat Strada Working"));
        List<String> placas = textos(grade, R.id.main_card_desc);
        assertTrue(placas.containsAll(List.of("MLZ-4821", "QIB-7D35", "RXT-2A19", "ATX-9F02")));

        // Rows are found by plate, since their order is not checked.
        grade.getChildAt(placas.indexOf("QIB-7D35")).performClick();
        // Choosing a vehicle closes the grid and returns to the tracker.
        assertTrue(tela.isFinishing());

        // Back on the tracker: onResume reads the choice, and the next poll asks for it alone.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(rastreador);
        ReflectionHelpers.callInstanceMethod(rastreador, "startTask");
        // The finally stops polling even if the wait fails, so the task cannot keep running into
        // the next test.
        try {
            Servidor.esperar(() -> mapaDoRastreador(rastreador).size() == 1);
        } finally {
            Servidor.pararAtualizacao(rastreador);
        }
        // The marker's snippet carries the plate, which shows the poll asked only for the chosen
        // vehicle.
        assertEquals("QIB-7D35", mapaDoRastreador(rastreador).get(0).getSnippet());
    }

    private static List<Marker> mapaDoRastreador(MainRastreadorActivity rastreador) {
        // The tracker's own map fragment, R.id.map_rastreador, not the one of the map screen.
        return ((SupportMapFragment) rastreador.getSupportFragmentManager()
                .findFragmentById(R.id.map_rastreador)).getMap().getMarkers();
    }

    @Test
    @Config(qualifiers = "h800dp") // room for the three alert rows
    public void alertasDoMenuAteAsAcoesDoAlerta() {
        MainRastreadorActivity rastreador = Servidor.abrirRastreador("1001");

        Intent tipos = tocarMenu(rastreador, R.id.rast_alertas);
        TipoAlertasActivity tipoAlertas = abrir(TipoAlertasActivity.class, tipos);
        // The alert-type screen shows the counts it got from the menu's answer: two panic and
        // three speed alerts for 1001.
        assertEquals("2", ((TextView) tipoAlertas.findViewById(R.id.tvPanico)).getText().toString());
        assertEquals("3", ((TextView) tipoAlertas.findViewById(R.id.tvVelocidade)).getText().toString());

        // The speed card fetches that type's list and only then starts the list screen, so the
        // test waits for the intent.
        tipoAlertas.findViewById(R.id.id_velocidade).performClick();
        Servidor.esperar(() -> shadowOf(tipoAlertas).peekNextStartedActivity() != null);
        AlertasActivity alertas = abrir(AlertasActivity.class, shadowOf(tipoAlertas).getNextStartedActivity());
        RecyclerView lista = alertas.findViewById(R.id.alertas_recycler_view);
        Servidor.esperar(() -> lista.getChildCount() == 3);

        // Newest first: 7005 and 7003 of MLZ-4821 (driver 301), 7004 of RXT-2A19 (no driver).
        assertEquals(List.of("17/12/2026 08:20", "17/12/2026 06:40", "16/12/2026 10:05"), textos(lista, R.id.id_tv_data));
        assertEquals(List.of("MLZ-4821", "RXT-2A19", "MLZ-4821"), textos(lista, R.id.id_tvplaca));
        assertEquals(List.of("Motorista: 301", "Motorista: Não informado", "Motorista: 301"), textos(lista, R.id.id_tv_nome_motorista));
        // Only the start of the speed text is checked; the row's text may go on after the speed.
        assertTrue(textos(lista, R.id.id_tv_velocidade).get(1).startsWith("Excesso de velocidade: 126 km/h"));

        // Tapping a row passes the alert, its module and the user as JSON strings in the extras.
        lista.getChildAt(1).performClick();
        Intent acoes = shadowOf(alertas).getNextStartedActivity();
        assertTrue(acoes.getStringExtra("alerta").contains("\"alcodigo\":7004"));
        assertTrue(acoes.getStringExtra("modulo").contains("\"mocodico\":5003"));
        assertTrue(acoes.getStringExtra("usuario_app").contains("\"usacodigo\":1001"));
        AcoesAlertaActivity tela = abrir(AcoesAlertaActivity.class, acoes);

        tela.findViewById(R.id.id_ver_mapa).performClick();
        Intent mapa = shadowOf(tela).getNextStartedActivity();
        assertEquals(MapsRastreadorActivity.class.getName(), mapa.getComponent().getClassName());
        // Ver mapa opens the map screen for one vehicle and passes on the same user JSON.
        assertEquals(103, mapa.getIntExtra("id_veic", 0));
        assertEquals(acoes.getStringExtra("usuario_app"), mapa.getStringExtra("usuario_app"));

        tela.findViewById(R.id.id_bloquear).performClick();
        Dialog confirmacao = ShadowDialog.getLatestDialog();
        // Bloquear asks for confirmation first; the dialog text names the alert's plate.
        assertEquals("Deseja bloquear o veículo com placas:RXT-2A19",
                ((TextView) confirmacao.findViewById(android.R.id.message)).getText().toString());

        tela.findViewById(R.id.id_ligar).performClick();
        // Ligar only shows a plain-text toast, so getTextOfLatestToast can read it.
        assertEquals("Acao ligar para motorista", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alertaLidoDepoisDaContagemNaoAbreNadaEZeraOTipo() {
        // 1101 has no panic alert and one unread speed alert (7101).
        MainRastreadorActivity rastreador = Servidor.abrirRastreador("1101");
        TipoAlertasActivity tipos = abrir(TipoAlertasActivity.class, tocarMenu(rastreador, R.id.rast_alertas));

        // With no panic alerts counted, the card answers with a snackbar and sends no request.
        tipos.findViewById(R.id.id_panico).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Não há alertas de pânico", snackbar(tipos));
        assertNull(shadowOf(tipos).getNextStartedActivity());

        // Read elsewhere (the status PUT) after the count: the list answers 404.
        dado("alertas", "alcodigo", 7101).addProperty("alstatus", "L");
        // The count was taken before the alert was read, so the card still fetches the list, which
        // the server now refuses.
        tipos.findViewById(R.id.id_velocidade).performClick();
        NotificationManager nm = (NotificationManager) tipos.getSystemService(Context.NOTIFICATION_SERVICE);
        Servidor.esperar(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        // This failure is reported by a notification rather than a toast, and the loading dialog
        // must still close.
        assertEquals("Nenhum Alerta Encontrado!", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(tipos).getNextStartedActivity());

        // Opening the types again from the menu recounts; with none left the speed card falls back
        // to its snackbar.
        TipoAlertasActivity denovo = abrir(TipoAlertasActivity.class, tocarMenu(rastreador, R.id.rast_alertas));
        denovo.findViewById(R.id.id_velocidade).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Não há alertas de velocidade", snackbar(denovo));
        assertNull(shadowOf(denovo).getNextStartedActivity());
    }

    @Test
    public void listaDeAlertasIlegivelFechaOCarregandoEAvisa() {
        MainRastreadorActivity rastreador = Servidor.abrirRastreador("1001");
        TipoAlertasActivity tipos = abrir(TipoAlertasActivity.class, tocarMenu(rastreador, R.id.rast_alertas));
        JsonObject alerta = dado("alertas", "alcodigo", 7001);

        // A date in another form, then a row without its module.
        for (Runnable estraga : new Runnable[]{() -> alerta.addProperty("aldatahora", "17/12/2026 09:12"),
                () -> alerta.remove("almodulo")}) {
            estraga.run();
            ShadowToast.reset();
            tipos.findViewById(R.id.id_panico).performClick();
            Servidor.esperar(() -> ShadowToast.getLatestToast() != null);
            // Each unreadable answer must give the same toast, close the loading dialog and open
            // nothing.
            assertEquals("Erro ao buscar alertas!", textoDoToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(tipos).getNextStartedActivity());
        }
    }

    @Test
    public void alertasSemContagemOuSemInternetNaoTravamATela() {
        // Without the panic count extra, the panic card says there is nothing to open.
        TipoAlertasActivity tipos = abrir(TipoAlertasActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TipoAlertasActivity.class).putExtra("usuario_app", "{}"));
        tipos.findViewById(R.id.id_panico).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Não há alertas de pânico", snackbar(tipos));

        // Offline, the alert list warns and leaves no loading dialog over the screen.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowToast.reset();
        abrir(AlertasActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlertasActivity.class)
                .putExtra("alertas", "[]").putExtra("usuario_app", "{}"));
        // Offline, the list screen must not leave its loading dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Você está desconectado da internet!", textoDoToast());
    }

    private static String snackbar(Activity act) {
        // The snackbar's text lives in the design library's snackbar_text view.
        return ((TextView) act.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void frotaVaziaAvisaQueNaoHaVeiculos() {
        MainRastreadorActivity rastreador = Servidor.abrirRastreador("1101");
        // Removing vehicle 201 leaves user 1101 with no vehicle at all.
        servidor.dados().getAsJsonArray("veiculos").remove(dado("veiculos", "vecodigo", 201));

        assertEquals("Nenhum veículo encontrado!", avisoDoMenu(rastreador, R.id.rast_veiculos));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void usuarioBloqueadoDepoisDeEntrarPerdeASessao() {
        MainRastreadorActivity rastreador = Servidor.abrirRastreador("1001");
        // The user is blocked only after the tracker opened, so the block is found by the menu's
        // next request.
        dado("usuarios_app", "usacodigo", 1001).addProperty("usabloqueado", true);

        for (int item : new int[]{R.id.rast_veiculos, R.id.rast_alertas}) {
            assertEquals("Usuário Inativo no Sistema!", avisoDoMenu(rastreador, item));
            // The saved login is wiped after each refused item, not only the first.
            assertTrue(rastreador.getSharedPreferences("pref_login", Context.MODE_PRIVATE).getAll().isEmpty());
        }
    }

    @Test
    public void semInternetOMenuAvisaENadaAbre() {
        MainRastreadorActivity rastreador = Servidor.abrirRastreador("1001");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // All three items, the map included, must check the network before opening anything.
        for (int item : new int[]{R.id.rast_veiculos, R.id.rast_alertas, R.id.rast_open_map}) {
            ShadowToast.reset();
            tocar(rastreador, item);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Você está desconectado da internet!", textoDoToast());
            assertNull(shadowOf(rastreador).getNextStartedActivity());
        }
    }
}
