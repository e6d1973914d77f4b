package util;

/**
 * Coppia id/etichetta per le liste riordinabili.
 */
public class IdLabelPair {

    /**
     * Public and mutable. Either field may hold any type or be null.
     */
    public Object id;
    public Object label;

    public IdLabelPair(Object id, Object label) {
        this.id = id;
        this.label = label;
    }
}
