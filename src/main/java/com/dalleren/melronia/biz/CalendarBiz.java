/*
 * Opens the calendar app's new-event screen, filled with a programme's title, description and
 * start and end times. If the times cannot be read, or no calendar app is present, the method
 * returns without error.
 */
package com.dalleren.melronia.biz;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.dalleren.melronia.entities.ProgrammaTV;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Adds a programme to the device calendar: opens the calendar app's new-event screen filled with
 * the title, description and times of the programme.
 */
public abstract class CalendarBiz {

    public static void addToCalendar(Context context, ProgrammaTV programma) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, programma.getTitle());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, programma.getDescription());
        // The date ("yyyy-MM-dd") and the time ("HH:mm") are joined with a space to match this
        // pattern. The text is read in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            // If the begin time parses but the end time does not, only the begin time is set. An
            // unreadable begin time skips both.
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                    format.parse(programma.getDate() + " " + programma.getStartTime()).getTime());
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                    format.parse(programma.getEndDate() + " " + programma.getEndTime()).getTime());
        } catch (ParseException ignored) {
        }
        // When no app handles the insert, the exception is ignored and nothing is shown.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
