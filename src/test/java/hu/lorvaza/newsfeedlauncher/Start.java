/*
 * Launches Main as the home app, can follow one activity start named by the intent system
 * property, lets the main looper settle and draws the shown window into a PNG. The activity start
 * is captured rather than carried out: the started intent is read from Main's shadow, and its
 * component class is loaded and built as a fresh Robolectric activity with that intent.
 */
package hu.lorvaza.newsfeedlauncher;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the program in Robolectric, as Android would on a phone, and saves what the screen shows
 * as target/screen.png. Run it with the README's start command; -Dintent=URI (an intent URI, as
 * Intent.toUri writes it) opens that screen from Main, the way a user gets there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
  @Test public void start() throws Exception {
    ActivityController<Main> main = Robolectric.buildActivity(Main.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
    android.app.Activity shown = main.get();
    // Empty by default, which keeps Main as the screen that is saved.
    String uri = System.getProperty("intent", "");
    if (!uri.isEmpty()) {
      shown.startActivity(Intent.parseUri(uri, 0));
      Intent next = Shadows.shadowOf(shown).getNextStartedActivity();
      Class<? extends android.app.Activity> cls =
          Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class);
      shown = Robolectric.buildActivity(cls, next).setup().get();
    }
    ShadowLooper.idleMainLooper();
    View root = shown.getWindow().getDecorView();
    // The bitmap takes the decor view's laid-out size; 360 x 640 dp at xhdpi is 720 x 1280 pixels.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // The launcher's window shows the wallpaper, which Robolectric does not draw: plain grey stands in.
    canvas.drawColor(0xFF455A64);
    root.draw(canvas);
    File out = new File("target/screen.png");
    try (FileOutputStream stream = new FileOutputStream(out)) {
      // PNG is lossless, so the quality value of 100 has no effect on the file.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
    System.out.println("Screen saved to " + out.getAbsolutePath());
  }
}
