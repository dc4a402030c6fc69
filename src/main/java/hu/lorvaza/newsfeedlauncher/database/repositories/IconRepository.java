/*
 * Opens the icons database from the application context and returns its DAO; unlike the other
 * repositories, it allows queries on the main thread.
 */
package hu.lorvaza.newsfeedlauncher.database.repositories;

import android.content.Context;

import androidx.room.Room;

import hu.lorvaza.newsfeedlauncher.persistence.dao.IconDao;

/**
 * The app's access to the custom icons (IconDatabase).
 */
public class IconRepository {
    private final IconDatabase database;

    public IconRepository(final Context context) {
        this.database = Room.databaseBuilder(context.getApplicationContext(), IconDatabase.class, "icons.db")
                // Single-row lookups: the app list (LauncherAppsProvider.getApps) may be read on the main thread.
                .allowMainThreadQueries().build();
    }

    /**
     * Each call asks the database for its DAO.
     */
    public IconDao iconDao() {
        return database.iconDao();
    }
}
