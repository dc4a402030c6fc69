/*
 * Exercises NoteDetailActivity end to end under Robolectric. A CREATE intent opens an editor whose
 * save writes a row through NoteDao. An EDIT intent for that id then reloads the row, applies a
 * title change and a pin, and saves onto the same row. An EDIT intent for an id with no row hides
 * the container and adds a fragment tagged REQ_NOT_FOUND. Database reads go through one background
 * thread, while waitFor drives the main looper so results posted back by the activity reach its
 * views.
 */
package hu.lorvaza.newsfeedlauncher.newsFeed.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import hu.lorvaza.database.models.Note;
import hu.lorvaza.newsfeedlauncher.NewsFeedApplication;
import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.persistence.dao.NoteDao;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A note created with NoteDetailActivity's CREATE intent is saved, opened again with its EDIT
 * intent, edited, pinned and saved again; a missing id shows the not-found dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteRoundTripTest {
    /**
     * A single worker thread, so the test's database calls run one at a time in the order they are
     * submitted.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    /**
     * Runs before every test, so each test's activities are built after
     * TestViewModels.resetFactory has been called.
     */
    @Before
    public void resetViewModelFactory() throws Exception {
        hu.lorvaza.newsfeedlauncher.TestViewModels.resetFactory();
    }

    @After
    public void stop() {
        // shutdownNow also interrupts a query still running, so a test that failed mid-wait does
        // not leave the worker alive.
        background.shutdownNow();
    }

    @Test
    public void saveThenEdit() throws Exception {
        final NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
        final NoteDao dao = application.getNoteRepository().noteDao();

        // Create: the save button is enabled at once and stores a new note.
        final Intent create = NoteDetailActivity.IntentFactory.createNewNoteIntent(application);
        // setup() drives the activity through create, start and resume, so its views exist and the
        // intent has been read.
        final NoteDetailActivity creating = Robolectric.buildActivity(NoteDetailActivity.class, create).setup().get();
        final View save = creating.findViewById(R.id.saveButton);
        // For a new note the button is enabled at once, with no wait for any loading.
        assertTrue(save.isEnabled());
        ((EditText) creating.findViewById(R.id.titleView)).setText("Shopping");
        ((EditText) creating.findViewById(R.id.description)).setText("Milk\nBread");
        save.performClick();
        // The check asks for id 1, so it relies on the new note being the first row stored;
        // waitFor idles the main looper between tries so work posted back by the save can run.
        waitFor(() -> onBackground(() -> dao.findById(1)) != null);
        // Asserted only after the row exists, so by then the activity has already asked to finish.
        assertTrue(creating.isFinishing());
        Note stored = onBackground(() -> dao.findById(1));
        assertEquals("Shopping", stored.title);
        assertEquals("Milk\nBread", stored.description);
        // A new note is stored unpinned; the edit below is what pins it.
        assertFalse(stored.isPinned);

        // Edit: the stored text is shown; a change, a pin and save update the same note.
        final Intent edit = NoteDetailActivity.IntentFactory.createEditIntent(application, 1L);
        // A second activity instance built from the EDIT intent for id 1; it gets the note only
        // through loading, not from the first activity.
        final NoteDetailActivity editing = Robolectric.buildActivity(NoteDetailActivity.class, edit).setup().get();
        final EditText title = editing.findViewById(R.id.titleView);
        // The title arrives asynchronously, so the test waits for it; once it shows, the
        // description is expected to be filled as well.
        waitFor(() -> "Shopping".contentEquals(title.getText()));
        assertEquals("Milk\nBread", ((EditText) editing.findViewById(R.id.description)).getText().toString());
        // In edit mode the delete button is shown.
        assertEquals(View.VISIBLE, editing.findViewById(R.id.deleteButton).getVisibility());
        title.setText("Shopping list");
        // The pin is clicked before save, so the pinned flag is written in the same save as the
        // new title.
        editing.findViewById(R.id.pinButton).performClick();
        editing.findViewById(R.id.saveButton).performClick();
        // Waits on the changed title, because the row already exists and a non-null check would
        // pass at once.
        waitFor(() -> "Shopping list".equals(onBackground(() -> dao.findById(1)).title));
        stored = onBackground(() -> dao.findById(1));
        assertTrue(stored.isPinned);
        // The field left untouched keeps its stored value through the second save.
        assertEquals("Milk\nBread", stored.description);
        // No second row exists, so the edit updated id 1 rather than inserting a new note.
        assertNull(onBackground(() -> dao.findById(2)));
    }

    @Test
    public void missingNoteShowsNotFound() throws Exception {
        final NewsFeedApplication application = (NewsFeedApplication) RuntimeEnvironment.getApplication();
        // This test stores nothing, so no row has id 42.
        final Intent edit = NoteDetailActivity.IntentFactory.createEditIntent(application, 42L);
        final NoteDetailActivity activity = Robolectric.buildActivity(NoteDetailActivity.class, edit).setup().get();
        waitFor(() -> activity.findViewById(R.id.container).getVisibility() == View.GONE);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("REQ_NOT_FOUND"));
    }

    /**
     * Like BooleanSupplier but allowed to throw, so a condition can call onBackground, which
     * throws checked exceptions.
     */
    private interface Check {
        boolean holds() throws Exception;
    }

    /** Runs the main looper until the condition holds (the view model posts back to it). */
    private static void waitFor(Check condition) throws Exception {
        // A 10-second deadline; with a 20 ms sleep per try, that allows roughly 500 tries before
        // the assertion fails the test.
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle() runs every task already queued on the main looper; the sleep after it gives
            // the background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Room refuses queries on the main thread, which is the test's thread under Robolectric. */
    private <T> T onBackground(Callable<T> work) throws Exception {
        // get() blocks the test thread until the work ends and rethrows any failure wrapped in an
        // ExecutionException.
        return background.submit(work).get();
    }
}
