package com.dalleren.melronia.biz;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.dalleren.melronia.entities.ProgrammaTV;

import model.ProgramList;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * This business class takes care of the creation and maintenance of reminders.
 */
public class AlarmScheduler {

    private String logTag = "AlarmBiz";

    //lo stato è memorizzato in memoria persistente per mantenere i promemoria tra un restart e l'altro
    private ProgramList state = null;
    private Context context;
    private AlarmManager am;
    private PendingIntent pendingIntent;
    /**
     * One formatter is shared by every instance and by the static isExpired; SimpleDateFormat
     * keeps parse state, so calls from different threads can interfere. The pattern is minute
     * precision, e.g. "2024-03-10 21:15".
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Restores saved reminders straight away, so getState and rescheduleAll see what earlier runs
     * stored.
     */
    public AlarmScheduler(Context context) {
        this.context = context;
        //istanzia l'alarm service del sistema
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        loadState();
        // If the file is missing, unreadable or of an unknown class, the scheduler starts with an
        // empty list rather than a null one.
        if (state == null) state = new ProgramList();
    }



    /**
     * return true if the program's end time has passed
     */
    public static boolean isExpired(ProgrammaTV programma) {
        // Starts at the current instant, so an unparsable end time leaves "now" in place and the
        // program does not count as expired.
        Calendar dataOraProgramma = Calendar.getInstance();
        // The time zone is set again on every call because the formatter is static and the device
        // zone can change while the process lives.
        dateFormat.setTimeZone(TimeZone.getDefault());

        try {
            dataOraProgramma.setTime(dateFormat.parse(programma.getEndDate() + " " + programma.getEndTime()));
        } catch (ParseException e) {
            //formato non valido: resta la data corrente
        }

        Calendar now = Calendar.getInstance();
        // Strictly after: a program whose end time equals the current minute still counts as live.
        return (now.after(dataOraProgramma));
    }

    //carica lo stato dallo storage persistente
    private boolean loadState() {
        boolean result = false;

        // Cleared first so that any failure leaves state null, which the constructor replaces with
        // an empty list.
        state = null;
        try {
            FileInputStream fis = context.openFileInput("stateAlarm");
            ObjectInputStream is = new ObjectInputStream(fis);
            try {
                state = (ProgramList) is.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                is.close();
                fis.close();
                return false;
            }
            is.close();
            fis.close();
            result = true;
        } catch (IOException e) {
        }

        return result;
    }

    // salva lo stato nello storage persistente
    private boolean saveState() {
        boolean result = false;

        // Expired reminders are dropped before writing, so the file only ever holds programs that
        // have not ended.
        removeExpired();

        // With nothing left to remind, both receivers are turned off so that neither a reboot nor
        // a stray alarm starts the app for no reason.
        if ((state == null) || (state.size() == 0) ) {
            //lo stato è vuoto; non ho bisogno di ripristinare le notifiche ai reboot
            disableBootReceiver();
            disableAlarmReceiver();
        }

        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE overwrites the whole file each time; the list is always saved as one
            // complete object.
            fos = context.openFileOutput("stateAlarm", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(state);

            os.close();
            fos.close();

            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;

    }


    /**
     * aggiunge il programma all'elenco di quelli da schedulare
     */
    public boolean addProgram(ProgrammaTV program) {
        //verifica che non esista già il promemoria
        boolean notificaEsistente = false;
        // A duplicate is one with the same channel, date and start time.
        for (ProgrammaTV f : state) {
            if (f.getChannelId() != program.getChannelId()) continue;
            if (!f.getDate().equalsIgnoreCase(program.getDate())) continue;
            if (!f.getStartTime().equalsIgnoreCase(program.getStartTime())) continue;

            //tutti i dati sono uguali a quelli del programma parametro
            notificaEsistente = true;
        }

        if (notificaEsistente) return false;

        // Only adds to memory; callers must call saveState to persist the change.
        state.add(program);
        return true;

    }

    /**
     * disabilita il BroadcastReceiver;
     * da chiamare allorquando non ci sono più promemoria da gestire
     */
    public void disableAlarmReceiver() {
        //disabilita il BroadcastReceiver - non saranno più generati intent per farlo partire
        ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

    }

    /**
     * disabilita il BroadcastReceiver;
     * da chiamare allorquando non ci sono più promemoria da gestire
     */
    public void disableBootReceiver() {
        //disabilita il BroadcastReceiver - non saranno più generati intent per farlo partire
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * abilita il BroadcastReceiver - lo faccio partire ricevendo un Intent
     */
    public void enableAlarmReceiver() {

        // abilita il BroadcastReceiver
        ComponentName receiver = new ComponentName(context, AlarmReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * abilita il BroadcastReceiver del boot
     */
    public void enableBootReceiver() {

        // abilita il BroadcastReceiver
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Expired entries are pruned on every read, so the returned list can be shorter than the last
     * one saved.
     */
    public ProgramList getState() {
        removeExpired();
        return state;
    }

    /**
     * (ri)schedula tutti i programmi
     */
    public void rescheduleAll() {
        for (ProgrammaTV f : state) {
            // Expired programs are skipped here, then removed from the file by saveState.
            if (isExpired(f)) continue;

            // persist is false because the program is already in the list; true would run the
            // duplicate check and save once per program.
            schedule(f, false);
        }
        saveState();
    }

    /*
    cancella il promemoria cancellando il broadcast intent registrato presso AlarmManager
     */
    public void removeProgram(int index) {
        Intent intent = new Intent(context, AlarmReceiver.class);

        //ricostruisco l'alarmId per cancellare il broadcast intent registrato presso AlarmManager
        ProgrammaTV p = state.get(index);
        // The request code and the mutability flag must equal those used in schedule, or the
        // lookup makes another PendingIntent and the scheduled alarm is not cancelled.
        int alarmId = p.getNumericId();

        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, alarmId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);

        try{
            am.cancel(pendingIntent2);
        } catch(Exception e) {
            Log.e(logTag, "AlarmManager update was not canceled. " + e.toString());
        }

        // Index refers to the list as sorted by sortByDate; it must be read before removal because
        // the entry is needed for its id.
        state.remove(index);
        saveState();
    }

    public void removeExpired() {
        Iterator<ProgrammaTV> it = state.iterator();
        while (it.hasNext()) {
            ProgrammaTV programma = it.next();
            if (isExpired(programma)) it.remove();
        }

    }

    /**
     * Each program gets its own PendingIntent keyed by its numeric id, so scheduling the same
     * program again replaces its alarm instead of adding another.
     */
    public boolean schedule(ProgrammaTV program, boolean persist) {

        //abilita i broadcast receiver
        enableAlarmReceiver();
        enableBootReceiver();


        Intent intent = new Intent(context, AlarmReceiver.class);
        Bundle b = new Bundle();
        // The program travels inside a Bundle under the same key both times; the receiver has to
        // unpack the Bundle first, then the parcelable.
        b.putParcelable("programmaTV", program);
        intent.putExtra("programmaTV", b);

        pendingIntent = PendingIntent.getBroadcast(context, program.getNumericId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);


        Calendar dataOraAllarme = Calendar.getInstance();
        dateFormat.setTimeZone(TimeZone.getDefault());

        try {
            dataOraAllarme.setTime(dateFormat.parse(program.getDate() + " " + program.getStartTime()));
        } catch (ParseException e) {
            //formato non valido: resta la data corrente
        }

        int minuti;
        try {
            // Lead time comes from preferences as text; with "10" and a start of 21:00 the alarm
            // fires at 20:50.
            minuti = Integer.parseInt(NotificationPrefs.getAdvanceMinutes());
        } catch (Exception ex) {
            //valore non valido: default di 5 minuti
            minuti = 5;
        }
        dataOraAllarme.add(Calendar.MINUTE, -minuti);

        // From API 31 exact alarms need user permission; without it the user is sent to the system
        // settings page and nothing is scheduled on this call, yet true is still returned.
        if (Build.VERSION.SDK_INT >= 31) {
            if(am.canScheduleExactAlarms()) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, dataOraAllarme.getTimeInMillis(), pendingIntent);
            } else {
                Intent intentCanSchedule = new Intent( Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                // Needed because the context may not be an Activity.
                intentCanSchedule.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity( intentCanSchedule);
            }
        } else {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, dataOraAllarme.getTimeInMillis(), pendingIntent);
        }

        //salva l'informazione del promemoria
        if (persist && !isExpired(program)) {
            addProgram(program);
            sortByDate();
            saveState();
        }

        return true;
    }

    public void sortByDate() {

        // Dates that fail to parse compare as equal, so those entries keep no defined position.
        Collections.sort(state, new Comparator() {

            public int compareByDate(ProgrammaTV a, ProgrammaTV b) {
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();
                // A fresh formatter per comparison, in the default time zone, avoids touching the
                // shared static one.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                int result = 0;
                try {
                    c1.setTime(df.parse(a.getDate() + " " + a.getStartTime()));
                    c2.setTime(df.parse(b.getDate() + " " + b.getStartTime()));
                    result = c1.compareTo(c2);
                } catch (ParseException e) {

                    Log.e(logTag, e.getMessage());

                }

                return result;
            }

            public int compare(Object o1, Object o2) {
                return compareByDate( (ProgrammaTV) o1,  (ProgrammaTV) o2);
            }

        });

    }

}
