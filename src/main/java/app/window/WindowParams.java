/*
 * Copies the given display cutout mode into the window layout parameters.
 */
package app.window;

import android.view.WindowManager;

public abstract class WindowParams {
  public static void setCutoutMode(
      WindowManager.LayoutParams windowParams,
      int layoutInDisplayCutoutMode) {
    windowParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
  }
}
