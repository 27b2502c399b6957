/*
 * Robolectric tests that drive MainRastreadorActivity against the BackendServer stub from setUp
 * and check what lands on the map, in the sliding panel and in snackbars or toasts. Each test
 * opens the tracker for a user code through abrir, which returns only after the vehicle markers
 * are drawn. It then acts through marker clicks, the options controls, the date picker and the
 * seekbars. registro edits the stub's JSON before a request, so the next fetch sees the change. To
 * target one vehicle and day, call abrirOpcoes first, then escolherDia, then tocar; escolherDia
 * and tocar wait until every dialog has closed before the assertions run.
 */
package com.evlato.eagle.eagleapp.Rastreador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlato.eagle.eagleapp.Adapter.Holders.VeiculoHolder;
import com.evlato.eagle.eagleapp.R;
import com.evlato.eagle.eagleapp.Servidor;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.BackendServer;

/**
 * NATIVE graphics mode makes bitmaps hold real pixels, which the icon comparisons in diferenca and
 * the frame drawing in desenharQuadros depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainRastreadorActivityTest {

    /**
     * The stub backend whose dados() JSON the tests read and edit; setUp assigns it before each
     * test.
     */
    private BackendServer servidor;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the data Servidor.iniciar returns
        // rather than from an earlier test's edits.
        servidor = Servidor.iniciar();
    }

    /** Opens the tracker and lets both start-up fetches (onCreate's and the polling task's) land. */
    private static MainRastreadorActivity abrir(String codigo) {
        MainRastreadorActivity act = Servidor.abrirRastreador(codigo);
        Servidor.esperar(() -> !mapa(act).getMarkers().isEmpty());
        // The first marker shows only that one fetch has arrived; the extra half-second leaves
        // room for the later one, so assertions don't race a redraw of the markers.
        deixarPassar(500);
        return act;
    }

    /**
     * Lets wall-clock time pass through Servidor.esperar instead of sleeping: with ms = 500, the
     * condition turns true once the current time is past start + 500.
     */
    private static void deixarPassar(long ms) {
        long fim = System.currentTimeMillis() + ms;
        Servidor.esperar(() -> System.currentTimeMillis() > fim);
    }

    /**
     * Returns the first object in the named array of servidor.dados() whose integer field chave
     * equals valor. It is the object held in that array, so addProperty or remove on it changes
     * the data the server serves next; when nothing matches it throws with the list name and
     * value.
     */
    private JsonObject registro(String lista, String chave, int valor) {
        for (JsonElement e : servidor.dados().getAsJsonArray(lista))
            if (e.getAsJsonObject().get(chave).getAsInt() == valor) return e.getAsJsonObject();
        throw new IllegalArgumentException(lista + " " + valor);
    }

    /**
     * Every map assertion reads this map; vehicles, overlays and camera all live on the
     * R.id.map_rastreador fragment.
     */
    private static GoogleMap mapa(MainRastreadorActivity act) {
        return ((SupportMapFragment) act.getSupportFragmentManager().findFragmentById(R.id.map_rastreador)).getMap();
    }

    /**
     * Vehicle markers carry the plate as their snippet. A plate not on the map gives null, and
     * callers such as iconeDe or clickMarker then fail on it.
     */
    private static Marker veiculo(GoogleMap mapa, String placa) {
        for (Marker m : mapa.getMarkers())
            if (placa.equals(m.getSnippet())) return m;
        return null;
    }

    /** Overlay markers by title; null gives the speed markers (no title and no plate). */
    private static List<Marker> marcadores(GoogleMap mapa, String titulo) {
        List<Marker> r = new ArrayList<>();
        for (Marker m : mapa.getMarkers())
            if (titulo == null ? m.getTitle() == null && m.getSnippet() == null : titulo.equals(m.getTitle())) r.add(m);
        return r;
    }

    private static String texto(MainRastreadorActivity act, int id) {
        // The id must name a TextView or a subclass of it (buttons such as bt_data qualify),
        // otherwise the cast throws.
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /** Waits until every dialog shown (date picker, "Buscando ..." progress) is closed: the answers are in. */
    private static void esperarRespostas() {
        Servidor.esperar(() -> {
            // A dialog that was never shown is not in the list, and a closed one no longer reports
            // isShowing. If a click opened no dialog, the wait therefore ends at once.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return false;
            return true;
        });
    }

    private static void abrirOpcoes(MainRastreadorActivity act, String placa) {
        // Clicking the vehicle first makes the options refer to that vehicle; tv_rl_opcoes then
        // shows its code, as in "OPÇÕES - 101".
        mapa(act).clickMarker(veiculo(mapa(act), placa));
        act.findViewById(R.id.bt_opcoes).performClick();
    }

    /** Picks the day of December 2026 in the date picker that bt_data opens. */
    private static void escolherDia(MainRastreadorActivity act, int dia) {
        act.findViewById(R.id.bt_data).performClick();
        DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so 11 is December; dia 16 gives the "16/12/2026" that
        // bt_data shows afterwards.
        dialogo.updateDate(2026, 11, dia);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date listener runs on the main looper; idling lets it handle the new date and start
        // any fetches before esperarRespostas checks the dialogs.
        shadowOf(Looper.getMainLooper()).idle();
        esperarRespostas();
    }

    private static void tocar(MainRastreadorActivity act, int caixa) {
        // A checkbox click can open a "Buscando ..." dialog while it fetches; waiting for every
        // dialog to close means the overlay is drawn, or the box is unchecked again, before the
        // caller asserts.
        act.findViewById(caixa).performClick();
        esperarRespostas();
    }

    /** Lets the panel's slide run: time passes and the window is drawn, as the screen does each frame. */
    private static void desenharQuadros(MainRastreadorActivity act) {
        View tela = act.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so each draw covers the whole window; ten
        // steps of 100 ms advance the looper by one second in total.
        Bitmap quadro = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            tela.draw(new Canvas(quadro));
        }
    }

    private static String avisoSnackbar(MainRastreadorActivity act) {
        // The snackbar is shown through the main looper, so idle first. If no snackbar exists,
        // findViewById gives null and texto throws.
        shadowOf(Looper.getMainLooper()).idle();
        return texto(act, android.support.design.R.id.snackbar_text);
    }

    private static Bitmap girado(String icone, int graus) {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(icone, "drawable", app.getPackageName());
        // The expected image comes from the activity's own static rotateImage, so only the plate
        // drawn on the marker and the choice of icon and angle can make the two differ.
        return MainRastreadorActivity.rotateImage(BitmapFactory.decodeResource(app.getResources(), id), graus);
    }

    /** Share of the pixels where the marker icon differs from the expected rotated icon. */
    private static double diferenca(Bitmap icone, Bitmap esperado) {
        // The sizes are checked first because getPixel on the expected bitmap would go out of
        // range on a larger marker icon.
        assertEquals(esperado.getWidth(), icone.getWidth());
        assertEquals(esperado.getHeight(), icone.getHeight());
        int diferentes = 0;
        for (int x = 0; x < icone.getWidth(); x++)
            for (int y = 0; y < icone.getHeight(); y++)
                if (icone.getPixel(x, y) != esperado.getPixel(x, y)) diferentes++;
        // For example, 100 differing pixels out of a 50 × 50 icon give 100 / 2500 = 0.04.
        return diferentes / (double) (icone.getWidth() * icone.getHeight());
    }

    /** The icon is the rotated type/ignition image with the plate drawn on it: nearer to it than to the other ignition or turn. */
    private static void iconeDe(Marker marcador, String icone, int graus, String outroIcone, int outrosGraus) {
        // For MLZ-4821 the call compares the marker with "cligada" at 270, "cdesligada" at 270 and
        // "cligada" at 90; the last two must both differ more than the first.
        Bitmap desenho = marcador.getIcon().getBitmap();
        double certo = diferenca(desenho, girado(icone, graus));
        // A difference of zero would mean that nothing, not even the plate, was drawn over the
        // rotated icon.
        assertTrue(certo > 0);
        assertTrue(certo < diferenca(desenho, girado(outroIcone, graus)));
        assertTrue(certo < diferenca(desenho, girado(icone, outrosGraus)));
    }

    @Test
    public void frotaNoMapaComIconeEPlacaDeCadaVeiculo() {
        GoogleMap mapa = mapa(abrir("1001"));

        // Each vehicle marker sits at the position the stub holds for its plate.
        assertEquals(new LatLng(-27.1003, -52.6152), veiculo(mapa, "MLZ-4821").getPosition());
        assertEquals(new LatLng(-26.9991, -52.6003), veiculo(mapa, "QIB-7D35").getPosition());
        assertEquals(new LatLng(-27.2342, -52.0278), veiculo(mapa, "RXT-2A19").getPosition());
        // MLZ-4821: truck, ignition on, direction 2 (270 degrees); QIB-7D35: car, off, direction 5 (135).
        iconeDe(veiculo(mapa, "MLZ-4821"), "cligada", 270, "cdesligada", 90);
        iconeDe(veiculo(mapa, "QIB-7D35"), "adesligada", 135, "aligada", 45);
    }

    @Test
    public void veiculoDeTipoUMaiusculoTemIconeEMarcador() {
        // Only vehicle 101's type changes, before the tracker opens, so the first fetch already
        // carries "U" and the icon must come from uligada rather than udesligada.
        registro("veiculos", "vecodigo", 101).addProperty("vetipo", "U");

        iconeDe(veiculo(mapa(abrir("1001")), "MLZ-4821"), "uligada", 270, "udesligada", 90);
    }

    @Test
    public void umErroNaBuscaNaoParaAAtualizacaoMasFecharATelaPara() {
        MainRastreadorActivity act = abrir("1001");
        // 500: the server fails on a vehicle that has no position record.
        registro("veiculos", "vecodigo", 101).remove("posicao");
        // startTask is private; calling it runs one more polling round on the data just edited.
        ReflectionHelpers.callInstanceMethod(act, "startTask");
        Servidor.esperar(() -> act.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Erro no Servidor: ", avisoSnackbar(act));
        // The failed round must leave the polling task running, and only onDestroy cancels it.
        assertFalse(((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(act, "runner")).isCancelled());

        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(act);
        assertTrue(((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(act, "runner")).isCancelled());
    }

    @Test
    public void veiculoEscolhidoEmVeiculosActivityEOUnicoDaProximaBusca() {
        MainRastreadorActivity act = abrir("1001");
        NavigationView nav = act.findViewById(R.id.nav_rastreador);

        // Opening the vehicles menu entry starts VeiculosActivity; that activity is then built
        // from the captured intent so its list can be clicked.
        nav.getMenu().performIdentifierAction(R.id.rast_veiculos, 0);
        Servidor.esperar(() -> shadowOf(act).peekNextStartedActivity() != null);
        VeiculosActivity lista = Robolectric.buildActivity(VeiculosActivity.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        RecyclerView grade = lista.findViewById(R.id.recycler_view_layour_recycler);
        for (int i = 0; i < grade.getAdapter().getItemCount(); i++) {
            VeiculoHolder cartao = (VeiculoHolder) grade.findViewHolderForAdapterPosition(i);
            // Each card is checked by its plate text, and only the QIB-7D35 card is clicked;
            // clicking it must finish the list.
            if (cartao.text.getText().toString().equals("QIB-7D35")) cartao.cardView.performClick();
        }
        assertTrue(lista.isFinishing());
        // Pausing and resuming the tracker mimics the user returning to it after the list closes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(act);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(act);

        // One cycle of the polling task.
        ReflectionHelpers.callInstanceMethod(act, "startTask");
        GoogleMap mapa = mapa(act);
        // A single marker shows that the next fetch asked only for the chosen vehicle; polling
        // then stops so the count cannot change during the assertion.
        Servidor.esperar(() -> mapa.getMarkers().size() == 1);
        Servidor.pararAtualizacao(act);

        assertEquals("QIB-7D35", mapa.getMarkers().get(0).getSnippet());
    }

    @Test
    public void tocarNoVeiculoPreencheOPainel() {
        MainRastreadorActivity act = abrir("1001");
        GoogleMap mapa = mapa(act);

        mapa.clickMarker(veiculo(mapa, "MLZ-4821"));
        // The panel reaches EXPANDED only after its slide animation runs, which needs time to pass
        // and frames to be drawn.
        desenharQuadros(act);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, act.mSlidingPanel.getPanelState());
        assertEquals("Oeste Log", texto(act, R.id.tv_empresa));
        assertEquals("MLZ-4821", texto(act, R.id.tv_placa));
        assertEquals("VW Delivery 11.180 Baú", texto(act, R.id.tv_descricao));
        // The driver's name keeps 17 characters plus "...", the same cut the company name gets in
        // the single-vehicle test.
        assertEquals("Marcos Antônio da...", texto(act, R.id.tv_motorista));
        assertEquals("Jeferson Lopes", texto(act, R.id.tv_ajudante));
        assertEquals("128450", texto(act, R.id.tv_kms_rodados));
        assertEquals("OPÇÕES - 101", texto(act, R.id.tv_rl_opcoes));

        mapa.clickMarker(veiculo(mapa, "RXT-2A19"));
        assertEquals("RXT-2A19", texto(act, R.id.tv_placa));
        // RXT-2A19 has no driver or helper, so the panel shows the fixed placeholders instead of
        // leaving the earlier vehicle's names.
        assertEquals("Sem Motorista", texto(act, R.id.tv_motorista));
        assertEquals("Sem Ajudante", texto(act, R.id.tv_ajudante));
        assertEquals("412780", texto(act, R.id.tv_kms_rodados));
        assertEquals("OPÇÕES - 103", texto(act, R.id.tv_rl_opcoes));
    }

    @Test
    public void clienteComUmVeiculoCentraNeleECortaONomeDaEmpresa() {
        MainRastreadorActivity act = abrir("1101");
        GoogleMap mapa = mapa(act);

        assertEquals(1, mapa.getMarkers().size());
        // With a single vehicle, the camera centres on it at zoom 16 instead of fitting a fleet.
        assertEquals(new LatLng(-29.225, -51.3476), mapa.getCameraPosition().target);
        assertEquals(16, mapa.getCameraPosition().zoom, 0);

        mapa.clickMarker(veiculo(mapa, "IZR-6C48"));
        // "Serra Distribuidora" has 19 characters: cut to 17 plus "...".
        assertEquals("Serra Distribuido...", texto(act, R.id.tv_empresa));
        assertEquals("Gilmar Boff", texto(act, R.id.tv_motorista));
        assertEquals("OPÇÕES - 201", texto(act, R.id.tv_rl_opcoes));
    }

    @Test
    public void sobreposicoesDoVeiculoParaADataEscolhida() {
        MainRastreadorActivity act = abrir("1001");
        GoogleMap mapa = mapa(act);
        // The options must be open for this vehicle before choosing the day; every fetch triggered
        // below is for MLZ-4821 on the 16th.
        abrirOpcoes(act, "MLZ-4821");
        escolherDia(act, 16);
        assertEquals("16/12/2026", texto(act, R.id.bt_data));

        tocar(act, R.id.ck_rota);
        tocar(act, R.id.ck_velocidade);
        tocar(act, R.id.ck_paradas);
        tocar(act, R.id.ck_portas);

        assertEquals(14, mapa.getPolylines().get(0).getPoints().size());
        assertEquals(new LatLng(-27.0851, -52.6402), marcadores(mapa, "Início do Trajeto").get(0).getPosition());
        // Five speed markers come from the 16th with the lowest speed limit selected.
        assertEquals(5, marcadores(mapa, null).size());
        List<Marker> paradas = marcadores(mapa, "Informações da Parada");
        assertEquals(6, paradas.size());
        // Stops are listed from the first, whose snippet holds the time, the stopped minutes and
        // the address.
        assertEquals("Quando: 16/12 08:05\nTempo Parado: 13min\nLocal: Rua Assis Brasil, 1500-E - Efapi, Chapecó - SC",
                paradas.get(0).getSnippet());
        List<Marker> portas = marcadores(mapa, "Acionamento de Portas");
        assertEquals(2, portas.size());
        assertTrue(portas.get(1).getSnippet().startsWith("Porta: 1\nQuando: 2026-12-16 10:13:00\nLocal: Rua Rui Barbosa"));

        // Another day redraws every checked overlay for it.
        escolherDia(act, 17);
        // Exactly one polyline shows that changing the day replaced the route instead of adding a
        // second one.
        assertEquals(1, mapa.getPolylines().size());
        assertEquals(12, mapa.getPolylines().get(0).getPoints().size());
        assertEquals(1, marcadores(mapa, "Início do Trajeto").size());
        assertEquals(4, marcadores(mapa, null).size());
        assertEquals("Quando: 17/12 07:47\nTempo Parado: 11min\nLocal: Rua Assis Brasil, 1500-E - Efapi, Chapecó - SC",
                marcadores(mapa, "Informações da Parada").get(0).getSnippet());
        assertEquals(4, marcadores(mapa, "Informações da Parada").size());
        assertEquals(2, marcadores(mapa, "Acionamento de Portas").size());
        assertTrue(marcadores(mapa, "Acionamento de Portas").get(0).getSnippet().contains("2026-12-17 07:47:00"));

        // Unchecking removes.
        tocar(act, R.id.ck_rota);
        tocar(act, R.id.ck_velocidade);
        tocar(act, R.id.ck_paradas);
        tocar(act, R.id.ck_portas);
        assertTrue(mapa.getPolylines().isEmpty());
        // Four markers is the baseline also seen in the no-data and no-internet tests, where no
        // overlay is drawn.
        assertEquals(4, mapa.getMarkers().size());

        // A second vehicle on that day.
        act.findViewById(R.id.close_menu_veic).performClick();
        abrirOpcoes(act, "QIB-7D35");
        tocar(act, R.id.ck_rota);
        tocar(act, R.id.ck_paradas);
        assertEquals(4, mapa.getPolylines().get(0).getPoints().size());
        assertEquals(new LatLng(-27.0964, -52.618), marcadores(mapa, "Início do Trajeto").get(0).getPosition());
        assertEquals(1, marcadores(mapa, "Informações da Parada").size());
        assertTrue(marcadores(mapa, "Informações da Parada").get(0).getSnippet().startsWith("Quando: 17/12 14:40\nTempo Parado: 35min"));
    }

    @Test
    public void controlesDeslizantesDefinemOQueAparece() {
        MainRastreadorActivity act = abrir("1001");
        GoogleMap mapa = mapa(act);
        abrirOpcoes(act, "MLZ-4821");
        escolherDia(act, 16);
        tocar(act, R.id.ck_paradas);
        tocar(act, R.id.ck_portas);

        // Stops of 45 s, 4, 7, 13, 22, 45 and 65 min; thresholds 1, 5, 10, 15, 30, 60 min.
        SeekBar paradas = act.findViewById(R.id.sk_dist_paradas);
        int[] quantasParadas = {6, 5, 4, 3, 2, 1};
        for (int i = 0; i < quantasParadas.length; i++) {
            // Progress i picks threshold i. At progress 2 (10 min) the stops of 13, 22, 45 and 65
            // min remain, which gives 4.
            paradas.setProgress(i);
            assertEquals(quantasParadas[i], marcadores(mapa, "Informações da Parada").size());
        }
        assertEquals("60 m", texto(act, R.id.ck_display_paradas));

        // Door events on the 16th: reason 14 twice, 16 and 18 once, 20 never.
        SeekBar portas = act.findViewById(R.id.sk_dist_portas);
        int[] quantasPortas = {2, 1, 1, 0};
        for (int i = 0; i < quantasPortas.length; i++) {
            portas.setProgress(i);
            List<Marker> eventos = marcadores(mapa, "Acionamento de Portas");
            assertEquals(quantasPortas[i], eventos.size());
            // Progress i keeps only the events shown as door i + 1: progress 0 gives the two
            // reason-14 events, and progress 3 gives none.
            for (Marker m : eventos) assertTrue(m.getSnippet().startsWith("Porta: " + (i + 1) + "\n"));
        }
        // The label follows the last progress set, 3, which shows "4".
        assertEquals("4", texto(act, R.id.ck_display_portas));

        // Speeds on the 17th: 30, 45, 55, 72, 96, 104 km/h; limits 50, 80, 100, 120.
        escolherDia(act, 17);
        tocar(act, R.id.ck_velocidade);
        SeekBar velocidade = act.findViewById(R.id.sk_dist_velocidade);
        // At the 50 km/h limit, 55, 72, 96 and 104 remain, which gives 4; 80 leaves 96 and 104;
        // 100 leaves 104; 120 leaves none.
        int[] quantasVelocidades = {4, 2, 1, 0};
        for (int i = 0; i < quantasVelocidades.length; i++) {
            velocidade.setProgress(i);
            assertEquals(quantasVelocidades[i], marcadores(mapa, null).size());
        }
        assertEquals("120 km'h", texto(act, R.id.ck_display_velocidade));
    }

    @Test
    public void diaSemDadosAvisaEDesmarcaCadaCaixa() {
        MainRastreadorActivity act = abrir("1001");
        abrirOpcoes(act, "MLZ-4821");
        escolherDia(act, 18);

        for (int caixa : new int[]{R.id.ck_rota, R.id.ck_velocidade, R.id.ck_paradas, R.id.ck_portas}) {
            // The 18th has no records, so each box is unchecked again and the snackbar reports it,
            // one box after another.
            tocar(act, caixa);
            assertFalse(((CheckBox) act.findViewById(caixa)).isChecked());
            assertEquals("Nenhum dado encontrado!", avisoSnackbar(act));
        }
        assertTrue(mapa(act).getPolylines().isEmpty());
        // The map keeps the no-overlay baseline: no polylines and the same four markers.
        assertEquals(4, mapa(act).getMarkers().size());
    }

    @Test
    public void servidorQueRecusaOUsuarioMostraOErroE402405406EncerramASessao() {
        // Each refusal is paired with the message at the same index; each edit is made after the
        // tracker has opened, so only the checkbox fetch meets it.
        Runnable[] recusas = {
                () -> servidor.dados().getAsJsonArray("usuarios_app").remove(registro("usuarios_app", "usacodigo", 1001)),
                () -> registro("usuarios_app", "usacodigo", 1001).addProperty("usabloqueado", true),
                () -> registro("clientes", "clcodigo", 10).addProperty("clstatus", "I"),
                () -> registro("usuarios", "id", 501).addProperty("status", "I")};
        String[] mensagens = {"Erro no Servidor: ", "Usuário App Inativo no Sistema!", "Cliente Inativo no Sistema!",
                "Usuário Inativo no Sistema!"};
        // This is the same preferences file that holds the session token; whether it is cleared
        // shows whether the session ended.
        SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("pref_login", Context.MODE_PRIVATE);
        for (int i = 0; i < recusas.length; i++) {
            Servidor.iniciar();
            MainRastreadorActivity act = abrir("1001");
            abrirOpcoes(act, "MLZ-4821");
            // The edit is made after opening, so abrir itself still succeeds and only the fetch
            // for ck_rota meets the refusal.
            recusas[i].run();

            tocar(act, R.id.ck_rota);

            assertFalse(((CheckBox) act.findViewById(R.id.ck_rota)).isChecked());
            assertTrue(mapa(act).getPolylines().isEmpty());
            if (i == 0) {
                // 403: a plain server error keeps the session.
                assertEquals(mensagens[i], avisoSnackbar(act));
                assertFalse(act.isFinishing());
                assertEquals("1001", login.getString("token", ""));
            } else {
                // The refusals that end the session show a toast with a custom view whose tvTexto
                // carries the message, clear the preferences and finish the activity.
                View aviso = ShadowToast.getLatestToast().getView();
                assertEquals(mensagens[i], ((TextView) aviso.findViewById(R.id.tvTexto)).getText().toString());
                assertTrue(login.getAll().isEmpty());
                assertTrue(act.isFinishing());
            }
        }
    }

    @Test
    public void semInternetNenhumPedidoECaixaDesmarcada() {
        MainRastreadorActivity act = abrir("1001");
        abrirOpcoes(act, "MLZ-4821");
        escolherDia(act, 16);
        // The dialog count is taken before going offline; an unchanged count afterwards shows that
        // no "Buscando ..." dialog, and so no request, started.
        int dialogos = ShadowDialog.getShownDialogs().size();
        ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the connectivity check.
        shadowOf(cm).setActiveNetworkInfo(null);

        for (int caixa : new int[]{R.id.ck_rota, R.id.ck_velocidade, R.id.ck_paradas, R.id.ck_portas}) {
            // A plain click is used instead of tocar: tocar would wait for dialogs, and none
            // should appear.
            act.findViewById(caixa).performClick();
            assertFalse(((CheckBox) act.findViewById(caixa)).isChecked());
            assertEquals("Sem internet! Verifique sua conexão e tente novamente!", avisoSnackbar(act));
        }
        // Half a second passes so that a request started by mistake would have time to draw
        // something before the map is checked.
        deixarPassar(500);

        // No "Buscando ..." dialog opened and nothing came to draw.
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());
        assertTrue(mapa(act).getPolylines().isEmpty());
        assertEquals(4, mapa(act).getMarkers().size());
    }
}
