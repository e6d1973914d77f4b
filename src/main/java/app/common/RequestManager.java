/*
 * Process-wide holder for a Volley request queue and an image loader, plus a shared scroll
 * position and the ad-enabled check. getInstance creates the single instance on first call and
 * keeps that caller's context in a static field; later calls ignore their context argument. The
 * queue is made lazily from the application context, and the image loader shares it with an
 * in-memory cache.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import com.android.volley.toolbox.Volley;

public class RequestManager {
	private static RequestManager instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private static Context appContext;
    private static int scrollPosition;
    private boolean afsEnabled;
    private boolean afsLoaded = false;
    private boolean afpEnabled;
    private boolean afpLoaded = false;
    private SharedPreferences prefs;
 
    private RequestManager(Context context) {
        // Must be set before getRequestQueue() runs on the next line, since the queue is built
        // from it.
        appContext = context;
        requestQueue = getRequestQueue();
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext); 

        imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // LruCache with its default sizeOf counts entries, so up to 20 bitmaps keyed
                    // by URL are kept and the least recently used is evicted.
                    private final LruCache cache = new LruCache(20);
 
                    @Override
                    public Bitmap getBitmap(String url) {
                        return (Bitmap) cache.get(url);
                    }
 
                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                });
    }
 
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
		return instance;
    }

	public static int getScrollPosition() {
		return scrollPosition;
	}

	public static void setScrollPosition(int scrollPosition) {
		RequestManager.scrollPosition = scrollPosition;
	}
 
    public void addRequest(Request req, String tag) {
        // The tag lets callers cancel this request later through the queue's cancelAll(tag).
        req.setTag(tag);
        getRequestQueue().add(req);
    }
 
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext
                    .getApplicationContext());
        }
        return requestQueue;
    }
 
 
    public boolean isAdsEnabled() {
    	// Each flag is read from preferences while its loaded marker is false; ads count as on if
    	// either "afs" or "afp" is true, both defaulting to false.
    	if (!this.afsLoaded) {
    		this.afsEnabled = prefs.getBoolean("afs", false);
    	}
    	if (!this.afpLoaded) {
    		this.afpEnabled = prefs.getBoolean("afp", false);
    	}
		// If any ad type is enabled
    	return this.afsEnabled || this.afpEnabled;
    }
}
