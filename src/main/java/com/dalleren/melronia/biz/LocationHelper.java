/*
 * Keeps the device's last known position in a static field backed by private SharedPreferences,
 * and tests that position against rectangular latitude/longitude areas. saveLocation puts a
 * position in memory and, given a context, stores it in preferences as strings. getLocation
 * returns the in-memory position, loading it from preferences the first time a context is
 * available. isInsideArea reads the position through getLocation, so it answers false until a
 * position has been saved in this run or an earlier one.
 */
package com.dalleren.melronia.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import config.AppConfig;
import logging.AppLogger;

public abstract class LocationHelper {

    /**
     * Cached position shared by every caller; it is set by saveLocation or lazily by getLocation,
     * and only ever assigned non-null values.
     */
    private static Location location;
    private static Gson gson = new Gson();

    /**
     *
     * @param areaDefinition areas separated by '#', each one as "minLat:maxLat:minLong:maxLong"
     * @param context context
     * @return true if location inside one of the acceptable area, otherwise false
     */
    public static boolean isInsideArea(String areaDefinition, Context context) {
        Location myPos;

        // While AppConfig.debug is set, every area check passes without reading any position.
        if (AppConfig.debug) return true;


        // -------------------------
        // ---- CHECK LOCATION  ----
        // -------------------------
        myPos = getLocation(context);
        // Having no known position counts as being outside every area.
        if (myPos==null) { return false; }



        // -------------------------
        // ---- tROVA NAZIONE   ----
        // -------------------------
        String[] areas = areaDefinition.split("#");
        for(String area:areas)
        {
            String[] parts = area.split(":");
            try {
                double lat1 = Double.parseDouble(parts[0]);
                double lat2 = Double.parseDouble(parts[1]);
                double long1 = Double.parseDouble(parts[2]);
                double long2 = Double.parseDouble(parts[3]);

                // Bounds are exclusive. With "10:20:30:40", latitude 15 and longitude 35 match,
                // but latitude exactly 10 does not. An area whose minimum is above its maximum
                // matches nothing.
                if (myPos.getLatitude() > lat1 && myPos.getLatitude() < lat2 &&
                        myPos.getLongitude() > long1 && myPos.getLongitude() < long2
                      ) { return true; }
            } catch (Exception e) {
                // An area with fewer than four parts, or with a non-numeric part, ends the whole
                // check with false, even if a later area would match. An empty definition gives
                // one empty area and fails the same way.
                return false;
            }
        }

        return false;
    }

    public static Location getLocation(Context context) {
        String lat, lon, provider;

        // Preferences are read only while nothing is cached and a context is given; otherwise the
        // cached value is returned, which may be null.
        if (location==null && context!=null) {
            SharedPreferences locationpref = context.getSharedPreferences("com.dalleren.melronia.location", Context.MODE_PRIVATE);
            lat = locationpref.getString("LOCATION_LAT",null);
            lon = locationpref.getString("LOCATION_LON",null);
            // Both coordinates must be stored. The provider is read but is not required.
            if (lat != null && lon != null) {
                provider = locationpref.getString("LOCATION_PROVIDER",null);
                location = new Location(provider);
                // The values were written with String.valueOf(double), and Double.parseDouble
                // reads them back as the same doubles.
                location.setLatitude(Double.parseDouble(lat));
                location.setLongitude(Double.parseDouble(lon));
                AppLogger.debug("getLocation from SharedPreferences: Lat: " + lat + " Long: " + lon);
            }
        }
        return location;
    }

    public static void saveLocation(Location location, Context context) {
        // A null position changes nothing, neither the cache nor the stored values.
        if (location==null) return;
        // The cache is updated even without a context, so getLocation sees the new position either
        // way.
        LocationHelper.location = location;
        SharedPreferences.Editor editor;
        SharedPreferences locationpref;

        if (context!=null) {
            locationpref = context.getSharedPreferences("com.dalleren.melronia.location", Context.MODE_PRIVATE);
            editor = locationpref.edit();

            locationpref.getString("location", "");
            editor.putString("LOCATION_LAT", String.valueOf(LocationHelper.location.getLatitude()));
            editor.putString("LOCATION_LON", String.valueOf(LocationHelper.location.getLongitude()));
            editor.putString("LOCATION_PROVIDER", LocationHelper.location.getProvider());
            // apply writes to disk asynchronously. The cache already holds the value, so readers
            // in this process see it at once.
            editor.apply();

            if (AppConfig.debug) {
                Toast.makeText(context, "Lat: " + LocationHelper.location.getLatitude() + " Long: " + LocationHelper.location.getLongitude(), Toast.LENGTH_LONG).show();
                Log.d("LocationBiz", "Lat: " + LocationHelper.location.getLatitude() + " Long: " + LocationHelper.location.getLongitude());
            }
        }
    }

}
