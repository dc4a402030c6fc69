/*
 * Package-private abstract Room database type whose single accessor returns the WorkspaceDao.
 */
package hu.lorvaza.newsfeedlauncher.database.repositories;

import androidx.room.RoomDatabase;

import hu.lorvaza.newsfeedlauncher.persistence.dao.WorkspaceDao;

abstract class WorkspaceDatabase extends RoomDatabase {
    abstract WorkspaceDao workspaceDao();
}
