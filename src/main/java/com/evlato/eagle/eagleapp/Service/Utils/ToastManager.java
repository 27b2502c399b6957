/*
 * Shows a short, centered toast with a custom layout: each method inflates toast_layout, puts the
 * message and an alert icon in its text view, and gives the root layout a green, red or yellow
 * background. The three bodies differ only in that background resource, so any change to the
 * layout, icon, gravity or duration has to be made in all three.
 */
package com.evlato.eagle.eagleapp.Service.Utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlato.eagle.eagleapp.R;

public class ToastManager {


    /*
    * Método para inflar um Toast customizado normal
    */

    public static void show(Context context, String message) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the Toast owns the view; the layout must contain tvTexto
        // and llRoot, or the lookups below return null and the next calls throw.
        View layout = inflater.inflate(R.layout.toast_layout, null);

        TextView tvTexto = ((TextView) layout.findViewById(R.id.tvTexto));
        tvTexto.setText(message);

        final LinearLayout llRoot = (LinearLayout)layout.findViewById(R.id.llRoot);

        // Puts the alert icon left of the text at its intrinsic size; every variant uses this same
        // icon.
        tvTexto.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_alerta),null,null,null);

            llRoot.setBackgroundResource(R.layout.toast_background_green );

        // A Toast made with its constructor has no view, so setView must come before show.
        Toast toast = new Toast(context);
        // Zero offsets with Gravity.CENTER put the toast in the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Método para inflar um Toast de ERROR
     */
    public static void showError(Context context, String message) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_layout, null);

        TextView tvTexto = ((TextView) layout.findViewById(R.id.tvTexto));
        tvTexto.setText(message);

        final LinearLayout llRoot = (LinearLayout)layout.findViewById(R.id.llRoot);

        tvTexto.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_alerta),null,null,null);

        // The red background is the only thing that sets the error variant apart from show.
        llRoot.setBackgroundResource(R.layout.toast_background_red);


        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Método para inflar um Toast de WARNING
     */
    public static void showWarning(Context context, String message) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_layout, null);

        TextView tvTexto = ((TextView) layout.findViewById(R.id.tvTexto));
        tvTexto.setText(message);

        final LinearLayout llRoot = (LinearLayout)layout.findViewById(R.id.llRoot);

        tvTexto.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_alerta),null,null,null);

        // The yellow background is the only thing that sets the warning variant apart from show.
        llRoot.setBackgroundResource(R.layout.toast_background_yellow);


        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }
}
