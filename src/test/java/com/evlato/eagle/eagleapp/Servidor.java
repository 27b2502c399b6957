package com.evlato.eagle.eagleapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.function.BooleanSupplier;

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

    private Servidor() {
    }
}
