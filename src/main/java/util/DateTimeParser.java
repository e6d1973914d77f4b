package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converte data ("yyyy-MM-dd") e ora ("HH:mm", anche oltre le 24, per esempio "25:10" del giorno
 * dopo) ricevute dal server in data "yyyy-MM-dd" e ora "HH:mm". I getter restituiscono il
 * risultato dell'ultima conversione; se la coppia non si legge restano i valori ricevuti.
 */
public class DateTimeParser {

    private String date;
    private String time;

    public DateTimeParser() {
    }

    public DateTimeParser(String date, String time) {
        parse(date, time);
    }

    public void parse(String date, String time) {
        this.date = date;
        // Set first, so a failed parse leaves the values as received.
        this.time = time;
        // Lenient: an hour past 23 rolls into the next day.
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Lenient parsing rolls extra hours forward: "25:10" becomes "01:10", and the date moves
        // one day on.
        in.setLenient(true);
        try {
            Date d = in.parse(date + " " + time);
            this.date = new SimpleDateFormat("yyyy-MM-dd").format(d);
            this.time = new SimpleDateFormat("HH:mm").format(d);
        } catch (ParseException | NullPointerException e) {
            // keeps the values as received
        }
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
