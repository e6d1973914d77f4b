package model;

/**
 * Voce del menu laterale: icona e testo.
 */
public class MenuItem2 {

    /**
     * Both fields are set only by the constructor; there are no setters.
     */
    private int iconRes;
    private String label;

    public MenuItem2(int iconRes, String label) {
        this.iconRes = iconRes;
        this.label = label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }
}
