/*
 * Runs WidgetConfigStorage against the Robolectric application in one test. A config for id 7 is
 * filled in and stored, then read back without the fallback. Id 8 then shows when a new widget
 * starts from the last saved values, and finally id 7 is deleted and read again.
 */
package hu.lorvaza.newsfeedlauncher.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import hu.lorvaza.newsfeedlauncher.widgets.config.WidgetConfig;
import hu.lorvaza.newsfeedlauncher.widgets.config.WidgetConfigStorage;
import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A tinted widget's config is saved for its id; a new widget starts from the last saved values;
 * a removed widget's config is forgotten.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetConfigStorageTest {
  /**
   * The Kotlin class object that create takes, wrapped from the Java WidgetConfig class because
   * this test is written in Java.
   */
  private static final KClass<WidgetConfig> CONFIG = JvmClassMappingKt.getKotlinClass(WidgetConfig.class);

  @Test public void savedConfigIsReadBackByWidgetId() {
    WidgetConfigStorage storage = new WidgetConfigStorage(RuntimeEnvironment.getApplication());
    WidgetConfig config = storage.create(CONFIG, 7, true);
    config.setBackgroundTransparency(100);
    config.setCornerRadius(42);
    config.setTintEnabled(false);
    config.setTintColor(Color.RED);
    config.setTextEnabled(false);
    config.setTextColor(Color.BLUE);
    // The only save in the test: the reads of id 7 and of id 8 with true below both rely on this
    // call storing the values under 7 and as the last saved settings.
    config.setLastSettingsValue(storage);

    // With false, the values can only come from the config saved under id 7 itself.
    WidgetConfig read = storage.create(CONFIG, 7, false);
    assertEquals(7, read.getAppWidgetId());
    assertEquals(100, read.getBackgroundTransparency());
    assertEquals(42, read.getCornerRadius());
    assertFalse(read.getTintEnabled());
    assertEquals(Color.RED, read.getTintColor());
    assertFalse(read.getTextEnabled());
    assertEquals(Color.BLUE, read.getTextColor());

    // A widget without its own config starts from the last saved values only when allowed.
    WidgetConfig next = storage.create(CONFIG, 8, true);
    assertEquals(8, next.getAppWidgetId());
    assertEquals(42, next.getCornerRadius());
    // With false, id 8 gets the defaults of a freshly built WidgetConfig even right after the
    // create with true above, so that call left nothing stored under 8.
    assertEquals(new WidgetConfig().getCornerRadius(), storage.create(CONFIG, 8, false).getCornerRadius());

    storage.delete(7);
    WidgetConfig removed = storage.create(CONFIG, 7, false);
    // After delete(7), the read gives defaults again. Tint enabled is checked as true because the
    // saved config had it false.
    assertEquals(new WidgetConfig().getBackgroundTransparency(), removed.getBackgroundTransparency());
    assertTrue(removed.getTintEnabled());
  }
}
