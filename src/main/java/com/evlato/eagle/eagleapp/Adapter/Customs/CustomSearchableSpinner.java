/*
 * Wraps the library's SearchableSpinner so that one tap opens its dialog only once, using a static
 * flag that every instance shares and that a delayed task clears again.
 */
package com.evlato.eagle.eagleapp.Adapter.Customs;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

//Esta classe serve para abrir o dialog de respostas uma única vez ao clicar no spinner
public class CustomSearchableSpinner extends SearchableSpinner {

    public static boolean isSpinnerDialogOpen;

    public CustomSearchableSpinner(Context context) {
        super(context);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only an ACTION_UP that finds the flag clear is passed to the library; an ACTION_UP that
     * finds it set clears it instead. Every other case consumes the event and clears the flag 500
     * ms later through a Handler on the calling thread.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {

            if (!isSpinnerDialogOpen){
                isSpinnerDialogOpen = true;
                return super.onTouch(v, event);
            }else{
                isSpinnerDialogOpen = false;
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isSpinnerDialogOpen = false;
            }
        }, 500);

        return true;
    }
}
