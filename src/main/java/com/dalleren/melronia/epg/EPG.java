/*
 * Draws a scrollable programme grid and maps touches back to channels and programmes. setEPGData
 * sets the time window [timeStart, timeEnd) from the data. timeToX and rowTop turn times and rows
 * into view positions minus the scroll offsets, and scrollGrid keeps those offsets within the
 * content size. The GestureDetector sends drags to scrollGrid and taps to onTap, which inverts the
 * same mapping to find what was hit. onDraw paints the programmes and the now line under a clip
 * first, then the time bar, the corner label and the channel column over them.
 */
package com.dalleren.melronia.epg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dalleren.melronia.R;

import epgapi.EPGClickListener;
import epgapi.EPGData;
import epgmodel.EPGEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Programme grid: channels down the left, time across the top, each programme a box in its
 * channel's row, the current time a vertical line. A drag scrolls the grid; a tap on a channel, a
 * programme or the time bar is reported to the EPGClickListener.
 */
public class EPG extends View {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	/**
	 * Sizes are in pixels, converted from dp once at construction; minuteWidth sets the time
	 * scale, so one hour spans 60 * 4 = 240 dp.
	 */
	private final float channelWidth;
	private final float rowHeight;
	private final float timeBarHeight;
	private final float minuteWidth;
	private final float padding;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm");
	private final GestureDetector gestureDetector;

	private EPGData data;
	private EPGClickListener listener;
	private long timeStart;
	private long timeEnd;
	/**
	 * Scroll offsets in pixels, kept in [0, max] by scrollGrid; a larger offsetX moves later times
	 * into view.
	 */
	private float offsetX;
	private float offsetY;

	public EPG(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		channelWidth = 96 * dp;
		rowHeight = 56 * dp;
		timeBarHeight = 32 * dp;
		minuteWidth = 4 * dp;
		padding = 6 * dp;
		paint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down makes onTouchEvent claim the gesture, so the later move
				// and up events arrive and scroll and tap get reported.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX/Y are the previous position minus the current one, so adding them
				// moves the content along with the finger.
				scrollGrid(offsetX + distanceX, offsetY + distanceY);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setEPGClickListener(EPGClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows new grid data. The time axis runs from the hour of the first programme to the end of
	 * the last one; with no programmes it shows the next 24 hours.
	 */
	public void setEPGData(EPGData data) {
		this.data = data;
		// first starts at MAX_VALUE and last at 0 so the first event replaces both; last still 0
		// after the loops means there were no events.
		long first = Long.MAX_VALUE;
		long last = 0;
		for (int i = 0; i < data.getChannelCount(); i++) {
			for (EPGEvent event : data.getEvents(i)) {
				first = Math.min(first, event.getStartTime());
				last = Math.max(last, event.getEndTime());
			}
		}
		// With no events start stays at the current time, so the window becomes the current hour
		// plus 24 hours.
		Calendar start = Calendar.getInstance();
		if (last > 0) {
			start.setTimeInMillis(first);
		}
		// Truncating to the hour lines the hour labels up with the grid; for example, a first
		// programme at 06:35 gives a timeStart of 06:00 in the default time zone.
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		timeStart = start.getTimeInMillis();
		timeEnd = last > 0 ? last : timeStart + 24 * HOUR;
		// offsetY is reset because the new data may have fewer rows; offsetX is set by
		// redraw(true) below.
		offsetY = 0;
		redraw(true);
	}

	/**
	 * Redraws the grid; with scrollToNow it first scrolls the current time into view.
	 */
	public void redraw(boolean scrollToNow) {
		if (scrollToNow) {
			// Clamped to 0 because getWidth() is 0 before the first layout.
			float gridWidth = Math.max(getWidth() - channelWidth, 0);
			// timeToX(now) + offsetX is now's x at zero scroll, so this offset puts now a quarter
			// of the grid width past the channel column. At density 1, with now 2 h after
			// timeStart and a width of 496, x at zero scroll is 96 + 480 = 576 and the offset is
			// 576 - 96 - 100 = 380.
			scrollGrid(timeToX(System.currentTimeMillis()) + offsetX - channelWidth - gridWidth / 4, offsetY);
		}
		invalidate();
	}

	private void scrollGrid(float x, float y) {
		// The max offset is the full content size minus the visible area. When the content is
		// smaller this is negative, and the min-then-max order below yields 0.
		float maxX = (timeEnd - timeStart) / (float) MINUTE * minuteWidth - (getWidth() - channelWidth);
		float maxY = (data == null ? 0 : data.getChannelCount()) * rowHeight - (getHeight() - timeBarHeight);
		offsetX = Math.max(0, Math.min(x, maxX));
		offsetY = Math.max(0, Math.min(y, maxY));
		invalidate();
	}

	private float timeToX(long time) {
		// Channel column width, plus minutes since timeStart times minuteWidth, minus the
		// horizontal scroll.
		return channelWidth + (time - timeStart) / (float) MINUTE * minuteWidth - offsetX;
	}

	private float rowTop(int row) {
		return timeBarHeight + row * rowHeight - offsetY;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		redraw(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Falls back to View's own handling when the detector does not consume the event.
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	private void onTap(float x, float y) {
		if (listener == null || data == null) {
			return;
		}
		// Any tap on the time bar, including the top-left corner, goes to onReset.
		if (y < timeBarHeight) {
			listener.onReset();
			return;
		}
		// Inverse of rowTop; y is at least timeBarHeight here and offsetY is never negative, so
		// row is at least 0. For example, y=100, timeBarHeight 32, offsetY 40 and rowHeight 56
		// give (100 + 8) / 56 = 1.93, so row 1.
		int row = (int) ((y - rowTop(0)) / rowHeight);
		if (row >= data.getChannelCount()) {
			return;
		}
		if (x < channelWidth) {
			listener.onChannelClicked(row, data.getChannel(row));
			return;
		}
		// Inverse of timeToX, giving the tapped time in milliseconds.
		long time = timeStart + (long) ((x - channelWidth + offsetX) / minuteWidth * MINUTE);
		List<EPGEvent> events = data.getEvents(row);
		for (int i = 0; i < events.size(); i++) {
			EPGEvent event = events.get(i);
			// The start is inclusive and the end exclusive, so a tap on a boundary picks the later
			// programme and a tap in a gap hits nothing.
			if (event.getStartTime() <= time && time < event.getEndTime()) {
				listener.onEventClicked(row, i, event);
				return;
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null) {
			return;
		}
		long now = System.currentTimeMillis();

		// programmes and the current time, below the time bar and right of the channels
		canvas.save();
		// The clip keeps scrolled programme boxes from painting into the time bar or the channel
		// column.
		canvas.clipRect(channelWidth, timeBarHeight, getWidth(), getHeight());
		for (int row = 0; row < data.getChannelCount(); row++) {
			float top = rowTop(row);
			for (EPGEvent event : data.getEvents(row)) {
				float left = timeToX(event.getStartTime());
				float right = timeToX(event.getEndTime());
				boolean onAir = event.getStartTime() <= now && now < event.getEndTime();
				paint.setColor(getResources().getColor(onAir ? R.color.epg_event_now : R.color.epg_event));
				// The 1 px inset on each side leaves a 2 px gap between neighbouring boxes.
				canvas.drawRect(left + 1, top + 1, right - 1, top + rowHeight - 1, paint);
				// The text starts at the visible left edge, so a programme that began off screen
				// still shows its title.
				drawText(canvas, event.getTitle(), Math.max(left, channelWidth), right, top, rowHeight);
			}
		}
		paint.setColor(getResources().getColor(R.color.epg_now));
		float nowX = timeToX(now);
		canvas.drawRect(nowX - 1, timeBarHeight, nowX + 1, getHeight(), paint);
		canvas.restore();

		// time bar with the hours
		paint.setColor(getResources().getColor(R.color.epg_bar));
		canvas.drawRect(0, 0, getWidth(), timeBarHeight, paint);
		// The channel column background is drawn after the grid, so it covers anything the grid
		// left there.
		canvas.drawRect(0, timeBarHeight, channelWidth, getHeight(), paint);
		canvas.save();
		canvas.clipRect(channelWidth, 0, getWidth(), timeBarHeight);
		// timeStart is on the hour, so each step lands on a full hour; each label is clipped to
		// its own hour's width.
		for (long hour = timeStart; hour < timeEnd; hour += HOUR) {
			drawText(canvas, hourFormat.format(new Date(hour)), timeToX(hour), timeToX(hour + HOUR), 0, timeBarHeight);
		}
		canvas.restore();

		drawText(canvas, data.getDayLabel(), 0, channelWidth, 0, timeBarHeight);

		// channel names
		for (int row = 0; row < data.getChannelCount(); row++) {
			// The top is clamped to the time bar so a row partly under it keeps its name in the
			// part that shows. For a row fully above the bar the height is 0 or less, and drawText
			// skips it.
			float top = Math.max(rowTop(row), timeBarHeight);
			drawText(canvas, data.getChannel(row).getName(), 0, channelWidth, top, rowTop(row) + rowHeight - top);
		}
	}

	private void drawText(Canvas canvas, String text, float left, float right, float top, float height) {
		// Skips null text and boxes with no width or height, such as a programme scrolled entirely
		// left of the channel column, where left becomes channelWidth and exceeds right.
		if (text == null || right <= left || height <= 0) {
			return;
		}
		canvas.save();
		canvas.clipRect(left, top, right, top + height);
		paint.setColor(getResources().getColor(R.color.epg_text));
		// ascent is negative, so top + (height - ascent - descent) / 2 puts the middle of the
		// glyphs at the middle of the box.
		canvas.drawText(text, left + padding, top + (height - paint.ascent() - paint.descent()) / 2, paint);
		canvas.restore();
	}
}
