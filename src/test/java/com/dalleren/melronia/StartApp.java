/*
 * Launches the app's launcher activity as the package manager resolves it and follows up to five
 * activity starts to the last screen reached. It lets that screen settle, prints its class, title
 * and visible texts, and writes its drawn decor view as a PNG. All waiting goes through
 * StartTest.idleUntil, so each wait is bounded by that helper's polling.
 */
package com.dalleren.melronia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import guideserver.GuideServer;

/**
 * The README's start command (not part of the test suite): starts the guide server stand-in,
 * launches the manifest's launcher activity, follows it to the screen it opens, prints that
 * screen's visible texts and saves its screenshot as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  @Test
  public void start() throws Exception {
    GuideServer.start();
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.dalleren.melronia");
    // The class named by the intent is loaded by reflection and built with that same intent, so
    // its extras reach the activity.
    Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    // Each hop waits for the current screen to start another one; getNextStartedActivity consumes
    // that intent and a null ends the chain. from is a copy because the lambda needs an
    // effectively final variable.
    for (int hops = 0; hops < 5; hops++) {
      Activity from = screen;
      StartTest.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
      Intent next = shadowOf(from).getNextStartedActivity();
      if (next == null) break;
      screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }
    Activity shown = screen;
    // A condition that never holds makes idleUntil run its full polling budget, which gives
    // pending loads time to finish.
    StartTest.idleUntil(() -> false);

    View root = shown.getWindow().getDecorView();
    System.out.println("Screen: " + shown.getClass().getName() + " \"" + shown.getTitle() + "\"");
    printTexts(root);
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: target/start.png");
  }

  private static void printTexts(View view) {
    // A view that is not shown or has no visible area is skipped along with its whole subtree;
    // otherwise non-empty TextView texts are printed depth first, indented by two spaces.
    if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
  }
}
