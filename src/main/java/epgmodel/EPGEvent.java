package epgmodel;

import com.dalleren.melronia.entities.ProgrammaTVTimeline;

/**
 * One programme on the EPG grid, kept as a timeline slot whose sequence is the channel id, so its
 * time key has the form of ProgrammaTV.getCompositeKey().
 */
public class EPGEvent {

	private final ProgrammaTVTimeline programma;

	public EPGEvent(ProgrammaTVTimeline programma) {
		this.programma = programma;
	}

	/**
	 * Epoch milliseconds, as EPGDataImpl parsed them in the device's time zone.
	 */
	public long getStartTime() {
		return programma.getStartMillis();
	}

	public long getEndTime() {
		return programma.getEndMillis();
	}

	public String getTitle() {
		return programma.getTitle();
	}

	/**
	 * The slot's sequence is the channel id set by EPGDataImpl, which gives the key its form.
	 */
	public String getProgrammeKey() {
		return programma.getTimeKey();
	}
}
