/*
 * Clears the cached default view model factory by reflection, so the next factory is made for the
 * current test's Application.
 */
package hu.lorvaza.newsfeedlauncher;

import androidx.lifecycle.ViewModelProvider;
import java.lang.reflect.Field;

/**
 * The default view model factory (AndroidViewModelFactory) is a process-wide singleton holding the
 * first Application it was given; Robolectric creates an Application per test, so tests whose
 * screens make AndroidViewModels reset it first, for the view models to reach this test's data.
 */
public final class TestViewModels {
    private TestViewModels() {
    }

    public static void resetFactory() throws Exception {
        final Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // The field is static, so it is set with a null receiver, and its new value null is what
        // makes the factory be created again.
        instance.set(null, null);
    }
}
