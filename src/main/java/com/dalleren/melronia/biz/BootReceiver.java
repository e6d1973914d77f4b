package com.dalleren.melronia.biz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Dopo il riavvio del dispositivo rischedula i promemoria salvati.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Si controlla l'azione: altri intent ricevuti qui non rischedulano nulla.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            new AlarmScheduler(context).rescheduleAll();
        }
    }
}
