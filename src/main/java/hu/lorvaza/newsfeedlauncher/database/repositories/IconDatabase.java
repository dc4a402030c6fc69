/*
 * Abstract Room database type with a single package-private accessor returning an IconDao.
 */
package hu.lorvaza.newsfeedlauncher.database.repositories;

import androidx.room.RoomDatabase;

import hu.lorvaza.newsfeedlauncher.persistence.dao.IconDao;

public abstract class IconDatabase extends RoomDatabase {
    abstract IconDao iconDao();
}
