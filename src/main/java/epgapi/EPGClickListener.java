package epgapi;

import epgmodel.EPGChannel;
import epgmodel.EPGEvent;

/**
 * Taps on the EPG grid: a channel name, a programme (channel row, programme index in the row), or
 * the time bar.
 */
public interface EPGClickListener {

	/**
	 * Gives the channel's row position and its model.
	 */
	void onChannelClicked(int channelPosition, EPGChannel channel);

	/**
	 * programPosition indexes the list that EPGData.getEvents(channelPosition) returns.
	 */
	void onEventClicked(int channelPosition, int programPosition, EPGEvent event);

	/**
	 * The time bar tap, which carries no position.
	 */
	void onReset();
}
