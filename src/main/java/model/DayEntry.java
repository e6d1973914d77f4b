package model;

/**
 * Un giorno della programmazione: data "yyyy-MM-dd" e titolo della scheda.
 */
public class DayEntry {

    /**
     * Kept as "yyyy-MM-dd" text and never parsed or checked here.
     */
    private String date;
    private String title;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
