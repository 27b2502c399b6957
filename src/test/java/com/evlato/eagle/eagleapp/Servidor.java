package com.evlato.eagle.eagleapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.function.BooleanSupplier;

import com.evlato.eagle.eagleapp.Rastreador.MainRastreadorActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.backend.BackendServer;

/**
 * The backend stand-in for the tests: one server per sandbox, started before Config reads
 * "eagle.root_url", and reset to its data file for every test.
 */
public final class Servidor {

    private static BackendServer servidor;

    public static BackendServer iniciar() {
        if (servidor == null) {
            servidor = BackendServer.start(0);
            System.setProperty("eagle.root_url", servidor.getUrl());
            permitirPatch();
        }
        servidor.reset();
        return servidor;
    }

    /**
     * Android's HttpURLConnection sends PATCH; the JDK's, which Robolectric runs on, refuses every
     * method outside its list. TRACE, which the app never sends, gives its place to PATCH.
     */
    private static void permitirPatch() {
        try {
            Field campo = HttpURLConnection.class.getDeclaredField("methods");
            campo.setAccessible(true);
            String[] metodos = (String[]) campo.get(null);
            for (int i = 0; i < metodos.length; i++) {
                if (metodos[i].equals("TRACE")) metodos[i] = "PATCH";
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server again on its port, after a test stopped it. */
    public static void reiniciar() {
        servidor = BackendServer.start(servidor.getPort());
    }

    /** Runs the main looper until the condition holds: Volley answers arrive there. */
    public static void esperar(BooleanSupplier condicao) {
        long limite = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) return;
            if (System.currentTimeMillis() > limite) fail("a condição não se cumpriu a tempo");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Types the access code in LoginActivity, signs in and returns the screen it opens. */
    public static Intent entrar(String codigo) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((AutoCompleteTextView) login.findViewById(R.id.access_code)).setText(codigo);
        login.findViewById(R.id.email_sign_in_button).performClick();
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /**
     * Signs a tracker user in and opens MainRastreadorActivity as LoginActivity does, with the
     * location permission granted and GPS on, its polling task stopped after the first fetch.
     */
    public static MainRastreadorActivity abrirRastreador(String codigo) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainRastreadorActivity act = Robolectric.buildActivity(MainRastreadorActivity.class, entrar(codigo)).setup().get();
        pararAtualizacao(act);
        return act;
    }

    /** Cancels the fleet polling task of a map screen, so it ends with the test. */
    public static void pararAtualizacao(Activity mapa) {
        AsyncTask<?, ?, ?> tarefa = ReflectionHelpers.getField(mapa, "runner");
        if (tarefa != null) tarefa.cancel(true);
    }

    private Servidor() {
    }
}
