package hu.lorvaza.newsfeedlauncher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
  @Test public void startsAsTheHomeActivity() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof NewsFeedApplication);
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    assertNotNull(main.findViewById(R.id.main_content));
  }
}
