package com.evlato.eagle.eagleapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, the host here, as a launcher would: the manifest's launcher
 * activity is created and shown, and its window is drawn to target/tela-inicial.png.
 * Not a test (surefire leaves it out); run it with: mvn -q test -Dtest=IniciarApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Intent inicio = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> tela = Class.forName(inicio.getComponent().getClassName()).asSubclass(Activity.class);
        Activity act = Robolectric.buildActivity(tela, inicio).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View janela = act.getWindow().getDecorView();
        Bitmap imagem = Bitmap.createBitmap(janela.getWidth(), janela.getHeight(), Bitmap.Config.ARGB_8888);
        janela.draw(new Canvas(imagem));
        try (FileOutputStream saida = new FileOutputStream("target/tela-inicial.png")) {
            imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
        }
        System.out.println("Tela de " + tela.getSimpleName() + " em target/tela-inicial.png");
    }
}
