package hu.lorvaza.newsfeedlauncher.workspace

import hu.lorvaza.newsfeedlauncher.database.models.WorkspaceElementData

/**
 * One item of the desktop, the dock or a folder as it is kept in the WorkspaceDatabase: its
 * type, page (workspace), cell, span, and for a folder its name and sub-items.
 */
typealias WorkspaceItem = WorkspaceElementData

/** The stored item behind an icon; the same record as [WorkspaceItem]. */
typealias ItemInfo = WorkspaceElementData
