package hu.lorvaza.newsfeedlauncher.database.repositories;

import android.content.Context;

import androidx.room.Room;

import hu.lorvaza.newsfeedlauncher.persistence.dao.WorkspaceDao;

/**
 * The app's access to the desktop items (WorkspaceDatabase).
 */
public class WorkspaceRepository {
    private final WorkspaceDatabase database;

    public WorkspaceRepository(final Context context) {
        this.database = Room.databaseBuilder(context.getApplicationContext(), WorkspaceDatabase.class, "workspace.db").build();
    }

    public WorkspaceDao workspaceDao() {
        return database.workspaceDao();
    }
}
