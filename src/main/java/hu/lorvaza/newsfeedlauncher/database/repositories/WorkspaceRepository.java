/*
 * Opens workspace.db through Room and exposes its DAO, a main-thread coroutine scope for follow-up
 * work, and a direct lookup by id.
 */
package hu.lorvaza.newsfeedlauncher.database.repositories;

import android.content.Context;

import androidx.room.Room;

import hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData;
import hu.lorvaza.newsfeedlauncher.persistence.dao.WorkspaceDao;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * The app's access to the desktop items (WorkspaceDatabase).
 */
public class WorkspaceRepository {
    private final WorkspaceDatabase database;
    /** Where work that follows a change of the desktop runs (on the main thread). */
    private final CoroutineScope scope = CoroutineScopeKt.MainScope();

    public WorkspaceRepository(final Context context) {
        this.database = Room.databaseBuilder(context.getApplicationContext(), WorkspaceDatabase.class, "workspace.db").build();
    }

    public WorkspaceDao workspaceDao() {
        return database.workspaceDao();
    }

    /**
     * Every caller gets the same scope, so its work shares one lifetime.
     */
    public CoroutineScope getScope() {
        return scope;
    }

    /** The stored item with this id, or null; runs the query on the calling thread. */
    public WorkspaceElementData findItem(final long id) {
        // Room rejects this query on the main thread, because the builder does not allow
        // main-thread queries, so callers must be on a worker thread.
        return workspaceDao().findById(id);
    }
}
