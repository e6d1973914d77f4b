package model;

/**
 * Avanzamento di un programma in onda: durata totale e minuti trascorsi.
 */
public class ProgrammeProgress {

    /**
     * Nothing here keeps elapsed between 0 and total; callers set both.
     */
    private int total;
    private int elapsed;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getElapsed() {
        return elapsed;
    }

    public void setElapsed(int elapsed) {
        this.elapsed = elapsed;
    }
}
