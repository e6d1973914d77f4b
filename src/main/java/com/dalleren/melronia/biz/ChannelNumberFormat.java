package com.dalleren.melronia.biz;

import com.dalleren.melronia.entities.Canale;

/**
 * Numero del canale da mostrare: l'LCN (position) o, se manca (9999), il numero di riserva
 * (order); stringa vuota se nessuno dei due, o se il canale non è noto.
 */
public class ChannelNumberFormat {

    private static final int NO_NUMBER = 9999;

    public static String formatChannelNumber(Canale canale) {
        if (canale == null) return "";
        // Example: lcn 9999 with satCh 512 gives "512", and lcn 7 gives "7" whatever satCh holds.
        if (canale.getLcn() != NO_NUMBER) return Integer.toString(canale.getLcn());
        if (canale.getSatCh() != NO_NUMBER) return Integer.toString(canale.getSatCh());
        return "";
    }
}
