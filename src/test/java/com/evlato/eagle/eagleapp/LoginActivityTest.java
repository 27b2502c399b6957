/*
 * Drives LoginActivity under Robolectric against a BackendServer started by Servidor.iniciar. The
 * tests cover the empty form, each refused answer, a missing server, no network, a saved session
 * and logout from the tracker's menu. Each test either types an access code and clicks sign-in
 * through tentar, or signs in through Servidor.entrar. It then checks the intent that was started,
 * the records the local DAOs hold and the pref_login preferences. The server's data is a
 * JsonObject the tests edit in place, so removing a driver changes the answer the next login gets.
 */
package com.evlato.eagle.eagleapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.evlato.eagle.eagleapp.DB.DAO.DaoMotoristaAjudante;
import com.evlato.eagle.eagleapp.DB.DAO.DaoUsuarioApp;
import com.evlato.eagle.eagleapp.Model.UsuarioApp;
import com.evlato.eagle.eagleapp.Rastreador.MainRastreadorActivity;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/**
 * Robolectric gives each test a fresh application, and pref_login is read through it, so the
 * assertions see exactly what LoginActivity wrote during that test.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Handle to the running server: tests read and edit its data through dados() and stop it with
     * stop().
     */
    private BackendServer servidor;
    /**
     * Where a sign-in stores perfil, usappid and token; after logout the map must be empty.
     */
    private SharedPreferences login;

    @Before
    public void setUp() {
        // Runs before every test. semServidorAvisaQueNaoOEncontrou stops this server and calls
        // Servidor.reiniciar in finally, so the tests after it still find one.
        servidor = Servidor.iniciar();
        login = RuntimeEnvironment.getApplication().getSharedPreferences("pref_login", Context.MODE_PRIVATE);
    }

    /**
     * Builds a fresh LoginActivity, types the code and clicks sign-in, then returns at once
     * without waiting. Each caller decides how long to let the request run.
     */
    private LoginActivity tentar(String codigo) {
        LoginActivity act = Robolectric.setupActivity(LoginActivity.class);
        ((AutoCompleteTextView) act.findViewById(R.id.access_code)).setText(codigo);
        act.findViewById(R.id.email_sign_in_button).performClick();
        return act;
    }

    /**
     * Submits the code and hands Servidor.esperar the condition that the field shows an error. It
     * returns that error text and also asserts that no next screen was started, so a refused code
     * keeps the user on the form.
     */
    private String erroAposResposta(String codigo) {
        LoginActivity act = tentar(codigo);
        AutoCompleteTextView campo = act.findViewById(R.id.access_code);
        Servidor.esperar(() -> campo.getError() != null);
        assertNull(shadowOf(act).getNextStartedActivity());
        return campo.getError().toString();
    }

    @Test
    public void semSessaoMostraOFormulario() {
        LoginActivity act = Robolectric.setupActivity(LoginActivity.class);

        assertTrue(act.findViewById(R.id.access_code).isShown());
        assertTrue(act.findViewById(R.id.email_sign_in_button).isShown());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void codigoVazioMostraErroENadaEnvia() {
        // An empty code is stopped by the form itself: the error is the required-field string, no
        // dialog appears and nothing opens.
        LoginActivity act = tentar("");

        AutoCompleteTextView campo = act.findViewById(R.id.access_code);
        assertEquals(act.getString(R.string.error_field_required), campo.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void rastreadorEntraEAbreOMapaDaFrota() {
        // Code 1001 is a tracker user in the server data. The intent's usuario_app_id is the local
        // id of the saved UsuarioApp, whose fields must match the server's: usacodigo 1001 and
        // usuausuario 501.
        Intent aberta = Servidor.entrar("1001");

        assertEquals(MainRastreadorActivity.class.getName(), aberta.getComponent().getClassName());
        UsuarioApp usuario = new DaoUsuarioApp(RuntimeEnvironment.getApplication())
                .findById(aberta.getIntExtra("usuario_app_id", -1));
        assertEquals(1001, usuario.getUsacodigo());
        assertEquals(501, usuario.getUsuausuario());
        assertEquals("Oeste Log", usuario.getClnome());
        // Profile A opens the tracker screen, and the token stored is the access code itself.
        assertEquals("A", login.getString("perfil", ""));
        assertEquals(String.valueOf(usuario.getId()), login.getString("usappid", ""));
        assertEquals("1001", login.getString("token", ""));
    }

    @Test
    public void motoristaEntraEAbreATelaDoMotorista() {
        // Code 2001 is a driver. The intent carries motorista_ajudante_id for the locally stored
        // driver record and the client's logo path in url_imagem, and the saved profile is M.
        Intent aberta = Servidor.entrar("2001");

        assertEquals(MainActivity.class.getName(), aberta.getComponent().getClassName());
        assertEquals("Marcos Antônio da Silva", new DaoMotoristaAjudante(RuntimeEnvironment.getApplication())
                .findById(aberta.getIntExtra("motorista_ajudante_id", -1)).getName());
        assertTrue(aberta.getIntExtra("usuario_app_id", 0) > 0);
        assertEquals("imagens/logo_10.png", aberta.getStringExtra("url_imagem"));
        assertEquals("M", login.getString("perfil", ""));
    }

    @Test
    public void respostasRecusadasMostramSuaMensagem() {
        // Each code maps to one refusal in the server data. erroAposResposta builds a new activity
        // on every call, so one attempt's error can't show up in the next.
        assertEquals("Usuário desativado", erroAposResposta("1002"));
        assertEquals("Perfil não identificado", erroAposResposta("1003"));
        assertEquals("Usuário Não Encontrado!", erroAposResposta("9999"));
        assertEquals("Cliente Inativo no Sistema!", erroAposResposta("1004"));
        assertEquals("Usuario Inativo no Sistema!", erroAposResposta("1005"));
        assertEquals("Usuário App Inativo no Sistema!", erroAposResposta("1006"));
        // A driver user whose driver record is gone gets no "motorista" in the answer.
        JsonArray motoristas = servidor.dados().getAsJsonArray("motoristas");
        // Removing the first driver entry leaves user 2001 with no driver record. That login ends
        // in its own message, and no profile is saved.
        motoristas.remove(motoristas.get(0));
        assertEquals("Motorista não encontrado!", erroAposResposta("2001"));
        assertEquals("", login.getString("perfil", ""));
    }

    @Test
    public void semServidorAvisaQueNaoOEncontrou() {
        // With the server stopped there is no answer at all, and the field shows the
        // server-not-found message.
        servidor.stop();
        try {
            assertEquals("Servidor não encontrado!", erroAposResposta("1001"));
        } finally {
            Servidor.reiniciar();
        }
    }

    @Test
    public void semInternetMostraOAvisoENadaEnvia() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app reads as no connection: it shows a Snackbar and
        // sends nothing.
        shadowOf(cm).setActiveNetworkInfo(null);

        LoginActivity act = tentar("1001");
        shadowOf(Looper.getMainLooper()).idle();

        // The Snackbar's text view is looked up by the design support library's id, not the app's.
        TextView aviso = act.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Sem internet! Verifique sua conexão e tente novamente!", aviso.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void sessaoSalvaAbreATelaDoPerfilSemPedido() {
        // Each case pairs an access code with the screen its saved session must reopen.
        String[][] casos = {{"1001", MainRastreadorActivity.class.getName()}, {"2001", MainActivity.class.getName()}};
        for (String[] caso : casos) {
            // Clearing pref_login first keeps the previous case's session from deciding this
            // login.
            login.edit().clear().commit();
            Intent primeira = Servidor.entrar(caso[0]);
            // The dialog from this login is kept so the test can show that the reopened activity
            // adds none of its own.
            Dialog dialogoDoLogin = ShadowDialog.getLatestDialog();

            // onCreate opens the next screen at once, before any answer could arrive.
            LoginActivity act = Robolectric.setupActivity(LoginActivity.class);

            // The reopened activity must start the same screen with the same ids as the first
            // login and finish itself.
            Intent aberta = shadowOf(act).getNextStartedActivity();
            assertEquals(caso[1], aberta.getComponent().getClassName());
            assertEquals(primeira.getIntExtra("usuario_app_id", -1), aberta.getIntExtra("usuario_app_id", -2));
            assertEquals(primeira.getIntExtra("motorista_ajudante_id", -1), aberta.getIntExtra("motorista_ajudante_id", -1));
            assertTrue(act.isFinishing());
            assertSame(dialogoDoLogin, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void sairPeloMenuLimpaASessaoEVoltaAoFormulario() {
        // Servidor.abrirRastreador signs in with 1001 and returns the tracker screen; the logout
        // button lives in the navigation view's header.
        MainRastreadorActivity rastreador = Servidor.abrirRastreador("1001");
        NavigationView nav = rastreador.findViewById(R.id.nav_rastreador);

        nav.getHeaderView(0).findViewById(R.id.bt_logout).performClick();

        // Logout must empty pref_login completely. Otherwise the new LoginActivity below would
        // find a session and jump ahead instead of showing the form.
        assertTrue(login.getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(rastreador).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rastreador.isFinishing());
        LoginActivity proxima = Robolectric.setupActivity(LoginActivity.class);
        assertNull(shadowOf(proxima).getNextStartedActivity());
        assertTrue(proxima.findViewById(R.id.access_code).isShown());
    }
}
