package model;

import com.dalleren.melronia.entities.ProgrammaTV;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Elenco di programmi che si salva su file (promemoria).
 */
public class ProgramList extends ArrayList<ProgrammaTV> implements Serializable {
}
