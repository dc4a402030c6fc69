/*
 * Builds Main once and checks the state it opens in, after idling the main looper: the fragment,
 * the pager on page 1, a visible dock, the page indicator and the drawer list.
 */
package hu.lorvaza.newsfeedlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.viewpager.widget.ViewPager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
  /** Main starts on the default page (the first desktop) with the dock and the page indicator. */
  @Test public void startsOnTheDefaultPageWithDockAndIndicator() {
    // Checks that Robolectric runs the program's own Application class rather than a default one.
    assertTrue(RuntimeEnvironment.getApplication() instanceof NewsFeedApplication);
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    ShadowLooper.idleMainLooper();
    MainScreenFragment home = main.getMainScreenFragment();
    assertNotNull(home);
    ViewPager pager = home.getPager();
    assertEquals(1, pager.getCurrentItem());
    assertEquals(View.VISIBLE, home.getDock().getVisibility());
    assertNotNull(home.getPageIndicator());
    assertNotNull(main.findViewById(R.id.drawer_list));
  }
}
