package com.dalleren.melronia.biz;

import android.content.Context;
import android.content.Intent;

import com.dalleren.melronia.AppController;
import com.dalleren.melronia.R;
import com.dalleren.melronia.entities.Canale;
import com.dalleren.melronia.entities.ProgrammaTV;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import config.AppConfig;

/**
 * Builds a plain-text summary of a programme and opens the system share chooser.
 */
public abstract class ProgramSharer {

    public static void shareProgram(Context context, ProgrammaTV program) {
        // Prelevo il nome del canale
        ChannelRepository channelRepository = ChannelRepository.getInstance(context);
        Canale channel = channelRepository.getById(program.getChannelId());

        // Data
        String dateStr = "";
        Date date = null;
        SimpleDateFormat sdk = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // A date not in yyyy-MM-dd form fails to parse, and null is then passed to
            // formatDayLabel.
            date = sdk.parse(program.getDate());
        } catch (ParseException ignored) {
        }
        dateStr = ProgrammaTimeUtils.formatDayLabel(date);

        // Ora inizio
        String start = GuideUtils.formatTime(program.getStartTime(), AppController.getAppContext());

        // Ora fine
        String stop = GuideUtils.formatTime(program.getEndTime(), AppController.getAppContext());

        // Orario (dalle ... alle ...)
        String timeStr = start + " - " + stop;

        // Text order: on-air label, title, description if not empty, channel, day and time, then
        // the store promotion for the markets not excluded below.
        String text = "";
        // Se è in onda, preceduto dall'etichetta di messa in onda
        if (ProgrammaTimeUtils.isOnAir(program)) {
            text += AppController.getAppContext().getString(R.string.on_air) + ":\n\n";
        }
        // Titolo
        text += program.getTitle() + "\n\n";
        // Link Locandina, se è presente
        if (!program.getDescription().isEmpty()) {
            text += program.getDescription() + "\n\n";
        }
        // Nome del canale
        text += channel.getName() + "\n";
        // Data
        text += dateStr;
        // Ora
        text += " " + AppController.getAppContext().getString(R.string.when) + ": " + timeStr + "\n\n";
        // Testo promozionale con il link allo store, escluso per alcune varianti
        if (AppConfig.market != 4 &&
                AppConfig.market != 6 &&
                AppConfig.market != 7 &&
                AppConfig.market != 8 &&
                AppConfig.market != 9) {
            // Aggiungo il testo della modalità condivisione, con il nome dell'applicazione
            text += TemplateFiller.of(AppController.getAppContext().getString(R.string.share_text)).set("app_name", AppInfo.getAppName()).render() + " " + AppInfo.getStoreUrl() + "\n";
        }

        // Apro la finestra per la condivisioni su altri social e servizi
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, program.getTitle());
        sendIntent.setType("text/plain");
        // A chooser is always shown, titled with the app name, even when only one app can take the
        // text.
        context.startActivity(Intent.createChooser(sendIntent, AppInfo.getAppName()));
    }
}
