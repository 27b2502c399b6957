// Stand-in for the SearchableSpinner library (com.toptoche.searchablespinner), written for this
// project because no registry serves it. A Spinner whose tap opens a dialog that searches and
// picks among the adapter's items.
package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, whose SearchableSpinner offers setTitle and setPositiveButton for its search
 * dialog, this stub has neither, so its dialog shows no title and only a close button.
 */
public class SearchableSpinner extends Spinner implements View.OnTouchListener {

    public SearchableSpinner(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }

    /** Every touch is taken here; the release opens the search dialog (when there is an adapter). */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getAdapter() != null) {
            abrirDialogo();
        }
        return true;
    }

    private void abrirDialogo() {
        SpinnerAdapter adapter = getAdapter();
        final List<String> itens = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            itens.add(item == null ? "" : item.toString());
        }
        // Shown labels and, at the same index, the item's position in the spinner adapter.
        final List<Integer> posicoes = new ArrayList<>();
        final ArrayAdapter<String> visiveis = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, new ArrayList<String>());

        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText busca = new EditText(context);
        busca.setHint("Pesquisar");
        busca.setSingleLine(true);
        ListView lista = new ListView(context);
        lista.setAdapter(visiveis);
        layout.addView(busca);
        layout.addView(lista);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("Fechar", null)
                .create();

        busca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filtrar(s.toString(), itens, posicoes, visiveis);
            }
        });
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelection(posicoes.get(position));
                dialog.dismiss();
            }
        });

        filtrar("", itens, posicoes, visiveis);
        dialog.show();
    }

    /** Keeps the items whose text contains the typed text, ignoring case. */
    private static void filtrar(String texto, List<String> itens, List<Integer> posicoes, ArrayAdapter<String> visiveis) {
        String procurado = texto.trim().toLowerCase();
        posicoes.clear();
        visiveis.clear();
        for (int i = 0; i < itens.size(); i++) {
            if (itens.get(i).toLowerCase().contains(procurado)) {
                posicoes.add(i);
                visiveis.add(itens.get(i));
            }
        }
    }
}
