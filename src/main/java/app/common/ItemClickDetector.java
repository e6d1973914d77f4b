/*
 * Turns raw touches on a RecyclerView into item click and long-click callbacks. A GestureDetector
 * watches every intercepted event: a single tap-up makes it report true, which triggers
 * onItemClick for the child under the finger, and its long-press callback triggers
 * onItemLongClick. The listener never claims the touch stream, so scrolling and the rows' own
 * handling continue.
 */
package app.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemClickDetector implements
        RecyclerView.OnItemTouchListener {
    private ItemListener listener;
    private GestureDetector gestureDetector;
    public ItemClickDetector(Context context, final RecyclerView recyclerView,
                             final ItemListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context,	new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent report true on the tap's up
                // event, which is the signal onInterceptTouchEvent uses to fire a click.
                return true;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                // Finds the row under the press point; a press between rows or outside any row
                // finds no child and reports nothing.
                View child = recyclerView.findChildViewUnder(e.getX(),e.getY());
                if (child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.getChildPosition(child));
                }
            }
        });
    }
    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The detector is only fed events that land on a child, so a gesture that starts over
        // empty space is never seen by it.
        if(child!=null && listener!=null && gestureDetector.onTouchEvent(e)){
            listener.onItemClick(child, view.getChildPosition(child));
        }
        // Always false, so the RecyclerView keeps receiving the events and this listener's
        // onTouchEvent is never used.
        return false;
    }
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {
    }
}
