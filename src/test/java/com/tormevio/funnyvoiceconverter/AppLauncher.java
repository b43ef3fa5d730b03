/*
 * Robolectric test that builds the start screen with storage mounted and prints the text of every
 * TextView in its window. It then draws the window with native graphics into a PNG at
 * target/screenshot.png.
 */
package com.tormevio.funnyvoiceconverter;

import android.graphics.*;
import android.os.Environment;
import android.view.*;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The start: prints the start screen's texts and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

  @Test
  public void start() throws Exception {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    View window = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
    print(window);
    Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(screenshot));
    screenshot.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screenshot.png"));
  }

  /**
   * Walks the tree depth first, parents before children; the loop condition checks instanceof on
   * each pass, so a view that is not a group stops at once.
   */
  static void print(View view) {
    if (view instanceof TextView) {
      System.out.println(((TextView) view).getText());
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      print(((ViewGroup) view).getChildAt(i));
    }
  }
}
