/*
 * Holds one note's fields: title and description start empty, attachment starts null, and a new
 * note is unpinned.
 */
package hu.lorvaza.database.models;

/**
 * A note kept in the NOTE table of NoteDatabase; a note that was never saved has a null id.
 */
public class Note {
	public Long id;
	public String title = "";
	public String description = "";
	public boolean isPinned;
	public String attachment;

	public Note() {
		super();
	}
}
