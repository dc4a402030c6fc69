/*
 * Plain Exception subclass that carries only a message and adds no behaviour.
 */
package hu.lorvaza.newsfeedlauncher.settings.backup.filemanager

class MemoryNotAccessibleException(message: String): Exception(message)
