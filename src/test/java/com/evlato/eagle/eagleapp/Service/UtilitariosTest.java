/*
 * Exercises the app's shared helpers under Robolectric: the daily authentication key, date text to
 * and from the database format, route item counters, GPS distances and the location prompts, the
 * typed toasts, the offline snackbar, the simple list adapter and the searchable spinner's dialog.
 * The shadow of Hash records the text that md5 receives while still running the real method, so
 * the key test can rebuild the expected digest itself. setUp gives each test the application
 * context, and tela() builds a resumed activity themed with AppTheme for the tests that inflate
 * views or show dialogs.
 */
package com.evlato.eagle.eagleapp.Service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evlato.eagle.eagleapp.Adapter.Customs.CustomSearchableSpinner;
import com.evlato.eagle.eagleapp.Adapter.SimpleAdapter;
import com.evlato.eagle.eagleapp.DB.DatabaseHelper;
import com.evlato.eagle.eagleapp.Model.GeoPoint;
import com.evlato.eagle.eagleapp.Model.ItensRotas;
import com.evlato.eagle.eagleapp.Model.Justificativas;
import com.evlato.eagle.eagleapp.Model.PontoReferencia;
import com.evlato.eagle.eagleapp.R;
import com.evlato.eagle.eagleapp.Service.Utils.ConvertDate;
import com.evlato.eagle.eagleapp.Service.Utils.FuncoesGPS;
import com.evlato.eagle.eagleapp.Service.Utils.GerarChaveAutenticacao;
import com.evlato.eagle.eagleapp.Service.Utils.Hash;
import com.evlato.eagle.eagleapp.Service.Utils.ServiceConexaoInternet;
import com.evlato.eagle.eagleapp.Service.Utils.ToastManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/** The helpers the screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UtilitariosTest.HashObservado.class)
public class UtilitariosTest {

    /** Lets Hash.md5 run and keeps the text it was given, so the test sees what the key is made of. */
    @Implements(Hash.class)
    public static class HashObservado {
        /**
         * Last text passed to md5. It is static because the shadowed method is static, and it is
         * never cleared, so it holds whatever the most recent call in the run received.
         */
        static String texto;

        @Implementation
        protected static String md5(String t) {
            texto = t;
            // The @Direct accessor calls the real Hash.md5 past this shadow, so the key under test
            // is the genuine digest. Calling Hash.md5 here instead would re-enter the shadow and
            // recurse.
            return reflector(HashReal.class).md5(t);
        }
    }

    @ForType(Hash.class)
    interface HashReal {
        @Static
        @Direct
        String md5(String texto);
    }

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
    }

    private Activity tela() {
        // The theme is applied after setup, so it affects the views and dialogs built from this
        // activity later in the test.
        Activity act = Robolectric.setupActivity(Activity.class);
        act.setTheme(R.style.AppTheme);
        return act;
    }

    /**
     * Independent MD5 for comparison. BigInteger(1, ...) reads the digest as a positive number,
     * and %032x pads it back to 32 hex digits, so a digest starting with byte 0x0a still begins
     * with "0a".
     */
    private static String md5(String texto) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void chaveEhOMd5DoSegredoComADataDeHoje() throws Exception {
        String chave = new GerarChaveAutenticacao().gerarChave();

        String texto = HashObservado.texto;
        String hoje = new SimpleDateFormat("ddMMyyyy").format(new Date());
        // The recorded text must be today's date in ddMMyyyy preceded by at least one more
        // character, and the key must be exactly the MD5 of that whole text.
        assertTrue(texto.length() > hoje.length() && texto.endsWith(hoje));
        assertEquals(md5(texto), chave);
    }

    @Test
    public void datasVaoEVoltamDoTextoDoBanco() {
        // Round trip with zero-padded fields (08:05:09) and the date-only form, which parses to
        // midnight of that day. Null, blank and dd/MM/yyyy input must give null rather than throw.
        Date momento = new GregorianCalendar(2026, Calendar.DECEMBER, 7, 8, 5, 9).getTime();
        assertEquals("2026-12-07 08:05:09", ConvertDate.dateTimeToString(momento));
        assertEquals("2026-12-07", ConvertDate.dateToString(momento));
        assertEquals(momento, ConvertDate.strtoDate("2026-12-07 08:05:09"));
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 7).getTime(), ConvertDate.strtoDate("2026-12-07"));
        assertNull(ConvertDate.dateTimeToString(null));
        assertNull(ConvertDate.dateToString(null));
        assertNull(ConvertDate.strtoDate(null));
        assertNull(ConvertDate.strtoDate(" "));
        assertNull(ConvertDate.strtoDate("07/12/2026"));

        // SQLite's CURRENT_TIMESTAMP returns "YYYY-MM-DD HH:MM:SS" text. Parsing and formatting it
        // must reproduce it exactly, which ties ConvertDate's pattern to the database's own text.
        Cursor c = DatabaseHelper.getInstance(ctx).getReadableDatabase().rawQuery("SELECT CURRENT_TIMESTAMP", null);
        c.moveToFirst();
        String agora = c.getString(0);
        c.close();
        assertEquals(agora, ConvertDate.dateTimeToString(ConvertDate.strtoDate(agora)));
    }

    private static ItensRotas item(String status, Justificativas justificativa) {
        // Every item shares the same ids and plate; only status and justification vary between the
        // test's items.
        return new ItensRotas(1, 10, "Cliente", "MLZ-4821", 1, status, "11001", null, null, justificativa, 1, 1);
    }

    @Test
    public void proximoItemFinalizadosEContadoresDaRota() {
        RotaService servico = new RotaService();
        Justificativas ausente = new Justificativas(1, "Cliente ausente", 10);
        ItensRotas f = item("F", null), fj = item("F", ausente), p = item("P", null), aj = item("A", ausente), a = item("A", null);
        List<ItensRotas> itens = Arrays.asList(f, p, fj, aj, a);

        // From f, p, fj, aj, a the next item is aj, the first with status A in list order even
        // though it is justified. A list holding only F and P items, or an empty list, gives null.
        assertSame(aj, servico.descobrirProximo(itens));
        assertNull(servico.descobrirProximo(Arrays.asList(f, p)));
        assertNull(servico.descobrirProximo(Collections.<ItensRotas>emptyList()));
        // The five items give the three counts 2, 2 and 1. An empty list still gives three zeros,
        // not an empty list.
        assertEquals(Arrays.asList(2, 2, 1), servico.counterItens(itens));
        assertEquals(Arrays.asList(0, 0, 0), servico.counterItens(Collections.<ItensRotas>emptyList()));
        assertFalse(servico.isFinishRoute(itens));
        // A route counts as finished when only F items remain, justified or not, and also when it
        // has no items at all.
        assertTrue(servico.isFinishRoute(Arrays.asList(f, fj)));
        assertTrue(servico.isFinishRoute(Collections.<ItensRotas>emptyList()));
    }

    private static Location local(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @Test
    public void distanciasEPontoSemGeoPoint() {
        float[] esperado = new float[1];
        // The expected value comes from Location.distanceBetween on the same two coordinates, so
        // the helper must agree with it to within 0.01 m.
        Location.distanceBetween(-27.1, -52.6, -27.2, -52.7, esperado);
        Location aqui = local(-27.1, -52.6);

        assertEquals(esperado[0], FuncoesGPS.calcularDistancia(aqui, local(-27.2, -52.7)), 0.01);
        // A null destination gives 0 instead of throwing.
        assertEquals(0, FuncoesGPS.calcularDistancia(aqui, null), 0);
        PontoReferencia ponto = new PontoReferencia();
        // The GeoPoint's latitude and longitude strings equal the second location, so the
        // reference-point distance must match the plain one. A point without a GeoPoint gives 0.
        ponto.setPoint(new GeoPoint("8001", "-27.2", "-52.7", "CD", 150, "10001"));
        assertEquals(esperado[0], FuncoesGPS.calcularDistanciaPontoReferencia(aqui, ponto), 0.01);
        ponto.setPoint(null);
        assertEquals(0, FuncoesGPS.calcularDistanciaPontoReferencia(aqui, ponto), 0);
    }

    @Test
    public void permissaoDeLocalizacaoEAvisoDeGps() {
        Activity semPermissao = tela();
        // Without the permission, exactly one permission is requested: ACCESS_FINE_LOCATION.
        FuncoesGPS.callAccessLocation(semPermissao, semPermissao);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(semPermissao).getLastRequestedPermission().requestedPermissions);

        // The grant is made on the application, so a fresh activity built after it sees the
        // permission, and no request is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity comPermissao = tela();
        FuncoesGPS.callAccessLocation(comPermissao, comPermissao);
        assertNull(shadowOf(comPermissao).getLastRequestedPermission());

        // With the GPS provider off, the helper reports location as inactive. The prompt shows a
        // toast and opens the location source settings screen.
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(FuncoesGPS.isActiveLocation(ctx));
        FuncoesGPS.openIntentToActiveGPS(comPermissao);
        assertEquals("Ative o GPS", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(comPermissao).getNextStartedActivity().getAction());
    }

    private static void conferirToast(String texto, int cor) {
        // Reads the custom toast layout: the text in tvTexto and the solid color of the
        // GradientDrawable behind llRoot. Each toast type must set its own color.
        View v = ShadowToast.getLatestToast().getView();
        assertEquals(texto, ((TextView) v.findViewById(R.id.tvTexto)).getText().toString());
        assertEquals(cor, ((GradientDrawable) v.findViewById(R.id.llRoot).getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void toastsComTextoECorDeCadaTipo() {
        ToastManager.show(ctx, "Pontos atualizados");
        conferirToast("Pontos atualizados", 0xFF2E7D32);
        ToastManager.showError(ctx, "Falha ao enviar");
        conferirToast("Falha ao enviar", 0xFFC62828);
        ToastManager.showWarning(ctx, "Sem rota hoje");
        conferirToast("Sem rota hoje", 0xFFF57F17);
    }

    @Test
    public void conexaoOnlineEOfflineComSnackbar() {
        Activity act = tela();
        View raiz = act.findViewById(android.R.id.content);
        // Robolectric's default connectivity counts as online, so the check passes and no snackbar
        // view exists.
        assertTrue(ServiceConexaoInternet.verificaInternet(act, raiz));
        assertNull(act.findViewById(android.support.design.R.id.snackbar_text));

        // Clearing the active network makes the app report offline. The snackbar is shown through
        // the main looper, so idling it puts the message text in the view tree.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(ServiceConexaoInternet.isOnline(ctx));
        assertFalse(ServiceConexaoInternet.verificaInternet(act, raiz));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sem internet! Verifique sua conexão e tente novamente!",
                ((TextView) act.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void simpleAdapterMostraSeusTextos() {
        Activity act = tela();
        RecyclerView lista = new RecyclerView(act);
        lista.setLayoutManager(new LinearLayoutManager(act));
        lista.setAdapter(new SimpleAdapter(new ArrayList<>(Arrays.asList("Mercado A", "Mercado B")), act));
        act.setContentView(lista);
        // Idling runs layout, so the RecyclerView creates and binds one child per string. A null
        // list gives a count of 0 instead of failing.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, lista.getChildCount());
        assertEquals("Mercado B", ((TextView) lista.getChildAt(1).findViewById(R.id.id_texto)).getText().toString());
        assertEquals(0, new SimpleAdapter(null, act).getItemCount());
    }

    private static void soltar(View v) {
        long agora = SystemClock.uptimeMillis();
        // A single ACTION_UP at (0,0) stands for a finished tap, which is what the spinner reacts
        // to.
        v.dispatchTouchEvent(MotionEvent.obtain(agora, agora, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void spinnerAbreODialogoUmaVezPorToque() {
        Activity act = tela();
        // The flag is static and outlives each test, so it is reset first. A true value left from
        // another test would stop the first tap from opening anything.
        CustomSearchableSpinner.isSpinnerDialogOpen = false;
        CustomSearchableSpinner spinner = new CustomSearchableSpinner(act);
        spinner.setAdapter(new ArrayAdapter<>(act, android.R.layout.simple_spinner_item,
                Arrays.asList("Cliente ausente", "Estabelecimento fechado")));
        act.setContentView(spinner);

        soltar(spinner);
        Dialog primeiro = ShadowDialog.getLatestDialog();
        assertTrue(primeiro.isShowing());
        primeiro.dismiss();
        // After dismissal, the next tap does not create a new dialog, and only the tap after it
        // does. The assertions pin that sequence down.
        soltar(spinner);
        assertSame(primeiro, ShadowDialog.getLatestDialog());
        soltar(spinner);
        assertNotSame(primeiro, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
