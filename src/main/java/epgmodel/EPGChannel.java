/*
 * Wraps a Canale and exposes only its id and name to the grid.
 */
package epgmodel;

import com.dalleren.melronia.entities.Canale;

/**
 * One row of the EPG grid.
 */
public class EPGChannel {

	private final Canale canale;

	public EPGChannel(Canale canale) {
		this.canale = canale;
	}

	public int getChannelId() {
		return canale.getId();
	}

	public String getName() {
		return canale.getName();
	}
}
