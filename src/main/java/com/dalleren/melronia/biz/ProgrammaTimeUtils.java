package com.dalleren.melronia.biz;

import com.dalleren.melronia.AppController;
import com.dalleren.melronia.R;
import com.dalleren.melronia.entities.ListaProgrammiTV;
import com.dalleren.melronia.entities.ProgrammaTV;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import model.ProgrammeProgress;

/**
 * Utility per il calcolo di date e orari dei programmi
 */
public abstract class ProgrammaTimeUtils {

    /**
     * Format date label for UI.
     */
    public static String formatDayLabel(Date date) {

        // Week days in localized form
        String[] italianWeekdays = AppController.getAppContext().getResources()
                .getStringArray(R.array.notification_list_weekdays);

        Calendar calendar = Calendar.getInstance();

        // Find out how many days ahead it is
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date today = null;
        try {
            today = dateFormat.parse(dateFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Days between midnight today and date, truncated: 36 hours ahead gives 1; a date before
        // today gives a negative value and falls to default.
        long dayDiffLong = (date.getTime() - today.getTime()) / (1000 * 60 * 60 * 24);
        // Both dates are in local time, so a day shortened by a DST change can truncate to one
        // less.
        int dayDiff = (int) dayDiffLong;

        String dateString = new SimpleDateFormat("dd/MM").format(date);

        String s;
        switch (dayDiff)
        {
            case 0:
                s = AppController.getAppContext().getString(R.string.today) + " " + dateString;
                break;
            case 1:
                s = AppController.getAppContext().getString(R.string.tomorrow) + " " + dateString;
                break;
            default:
                // Events further in the future will be marked with week day and date
                calendar.setTime(date);
                // DAY_OF_WEEK runs 1 (Sunday) to 7, so the array must hold seven names starting
                // from Sunday.
                s = italianWeekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1] + " " + dateString;
                break;
        }

        return s;
    }

    /**
     * Format date label for UI (without date).
     */
    public static String formatDayName(Date date) {

        // Week days in localized form
        String[] italianWeekdays = AppController.getAppContext().getResources()
                .getStringArray(R.array.notification_list_weekdays);

        Calendar calendar = Calendar.getInstance();

        // Find out how many days ahead it is
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date today = null;
        try {
            today = dateFormat.parse(dateFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Same day count as formatDayLabel: 0 is today, 1 is tomorrow, anything else shows the
        // week day.
        long dayDiffLong = (date.getTime() - today.getTime()) / (1000 * 60 * 60 * 24);
        int dayDiff = (int) dayDiffLong;

        String s;
        switch (dayDiff)
        {
            case 0:
                s = AppController.getAppContext().getString(R.string.today);
                break;
            case 1:
                s = AppController.getAppContext().getString(R.string.tomorrow);
                break;
            default:
                // Despite the name, later days still append dd/MM after the week day.
                String dateString = new SimpleDateFormat("dd/MM").format(date);
                // Events further in the future will be marked with week day and date
                calendar.setTime(date);
                s = italianWeekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1] + " " + dateString;
                break;
        }

        return s;
    }

    /**
     * Calcolare lo stato di avanzamento del programma:
     *
     * - Se l'ora corrente è compresa in (start, end) restituisce un elementro ProgrammeProgress
     * - Altrimenti restituisce null
     *
     * @param start orario inizio programma
     * @param end orario fine programma
     * @param now orario corrente
     * @return oggetto che contiene la durata totale del programma e quanto è stato mostrato
     */
    public static ProgrammeProgress computeProgress(Date start, Date end, Date now) throws ParseException {

        //calcolare l'ora di adesso
        if (now == null) {
            // Reparsing "HH:mm" keeps only hours and minutes, so now lies on the epoch day and
            // start and end must be built the same way.
            DateFormat dateFormatG = new SimpleDateFormat("HH:mm");
            Calendar cG = Calendar.getInstance();
            String strTimeFrom = dateFormatG.format(cG.getTime());
            now = dateFormatG.parse(strTimeFrom);
        }

        // Minutes with truncation, e.g. 21:00 to 22:30 gives 90.
        long duration = (end.getTime() - start.getTime()) / (60 * 1000);  //in minuti
        long elapsed = (now.getTime() - start.getTime()) / (60 * 1000);
        ProgrammeProgress info = null;
        // Both bounds are inclusive, so the start and end minute each return a ProgrammeProgress;
        // otherwise null.
        if (elapsed >= 0 && elapsed <= duration) {
            info = new ProgrammeProgress();
            info.setTotal((int) duration);
            info.setElapsed((int) elapsed);
        }
        return info;
    }

    /**
     * Calcola se il programma è in onda o no
     *
     * @param programma ttv programma
     * @return true se il dato programma è in onda in questo momento, false altrimenti
     */
    public static boolean isOnAir(ProgrammaTV programma) {

        boolean isOnAir = false;

        //reference date for the epg
        DateFormat dateFormatG = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar cG = Calendar.getInstance();
        String strTimeFrom = dateFormatG.format(cG.getTime());

        try {
            Date date3 = dateFormatG.parse(strTimeFrom);
            Date date4 = dateFormatG.parse(programma.getDate() + " " + programma.getStartTime());
            // parse return Date class which contains date and time

            Date date5 = dateFormatG.parse(programma.getEndDate() + " " + programma.getEndTime());

            if (date3.after(date4) && date3.before(date5)) {
                isOnAir = true;
            } else if (date3.equals(date4) ||  date3.equals(date5)) {
                isOnAir = true;
            } else {
                isOnAir = false;
            }

        } catch (ParseException computePositionException) {
        }

        return isOnAir;
    }

    /**
     * Dato un palinsesto trova l'indice del programma in onda in questo momento
     * e restituisce l'indice (0 se nessuno è in onda).
     *
     * @param programmi i programmi di cui calcolare l'indice
     */
    public static int findCurrentIndex(ListaProgrammiTV programmi) {

        // 0 is returned both for "no program on air" and for a match at index 0.
        int idx = 0;

        if(programmi==null || programmi.size()==0)
            return idx;

        //reference date for the epg
        String refDate = programmi.get(0).getDate(); //formato yyyy-mm-dd
        Calendar cG = Calendar.getInstance();
        DateFormat dateFormatG = new SimpleDateFormat("yyyy-MM-dd");
        // dataRef and refDate are computed but never read.
        final String dataRef = dateFormatG.format(cG.getTime());

        dateFormatG = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String strTimeFrom = dateFormatG.format(cG.getTime());

        try {
            Date date3 = dateFormatG.parse(strTimeFrom);
            Date date4, date5;

            //trova l'indice del programma corrente
            for(int i=0; i<programmi.size(); i++){

                //date from chosen item
                date4 = dateFormatG.parse(programmi.get(i).getDate() + " " + programmi.get(i).getStartTime());
                // parse return Date class which contains date and time

                date5 = dateFormatG.parse(programmi.get(i).getEndDate() + " " + programmi.get(i).getEndTime());

                // The first matching program wins; with overlapping entries the earlier index is
                // returned.
                if (date3.after(date4) && date3.before(date5)) {
                    idx = i;
                    break;
                } else if (date3.equals(date4) ||  date3.equals(date5)) {
                    idx = i;
                    break;
                } else
                    idx =  0;
            }

        } catch (ParseException computePositionException) {}

        return idx;
    }
}
