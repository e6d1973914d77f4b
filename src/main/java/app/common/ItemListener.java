package app.common;

import android.view.View;

/** Interfaccia pulsanti riga lista. */
public interface ItemListener {
    /**
     * Gestore intenzioni di azione sulla riga.
     *
     * @param v il riferimento alla vista che ha intercettato l'azione
     * @param listPosition posizione selezionata
     */
    void onItemClick(View v, int listPosition);

    /**
     * Long-press counterpart of onItemClick, with the same view and position arguments.
     */
    void onItemLongClick(View v, int listPosition);
}
