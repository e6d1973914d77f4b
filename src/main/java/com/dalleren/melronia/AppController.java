/*
 * Records the application object in two static fields during onCreate so static getters can reach
 * it; both return null before onCreate runs.
 */
package com.dalleren.melronia;

import android.content.Context;

public class AppController extends androidx.multidex.MultiDexApplication {
   private static Context appContext;
   private static AppController instance;

   public static Context getAppContext() {
      return appContext;
   }

   public static synchronized AppController getInstance() {
      return instance;
   }

   public void onCreate() {
      super.onCreate();
      instance = this;
      appContext = this;
   }
}
