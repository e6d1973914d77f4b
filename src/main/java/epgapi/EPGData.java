package epgapi;

import epgmodel.EPGChannel;
import epgmodel.EPGEvent;

import java.util.List;

/**
 * The rows of the EPG grid: its channels and, for each channel, its programmes in time order; the
 * day label is shown in the grid's corner.
 */
public interface EPGData {

	String getDayLabel();

	int getChannelCount();

	/**
	 * Position runs from 0 to getChannelCount() - 1; getEvents takes the same index.
	 */
	EPGChannel getChannel(int position);

	List<EPGEvent> getEvents(int channelPosition);
}
