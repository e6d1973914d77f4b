package model;

import java.util.ArrayList;

/**
 * Elenco dei giorni mostrati nelle schede.
 */
public class DayList extends ArrayList<DayEntry> {
}
