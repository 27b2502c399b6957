package com.evlato.eagle.eagleapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        Servidor.iniciar();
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
        LoginActivity act = Robolectric.setupActivity(LoginActivity.class);
        AutoCompleteTextView campo = act.findViewById(R.id.access_code);

        act.findViewById(R.id.email_sign_in_button).performClick();

        assertEquals(act.getString(R.string.error_field_required), campo.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(act).getNextStartedActivity());
    }
}
