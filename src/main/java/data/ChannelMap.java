package data;

import com.dalleren.melronia.entities.Canale;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Canali per id, salvati su file insieme ai gruppi.
 */
public class ChannelMap extends HashMap<Integer, Canale> implements Serializable {
}
