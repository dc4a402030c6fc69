/*
 * Describes one item placed on a launcher workspace page, such as a widget, an app shortcut, a
 * quick shortcut or a folder, with its grid position, size and page, plus backup to and from JSON.
 * Folders hold their children in sub_items, and each child points back through parent_id.
 * addSubItem, setSubItems and setId keep those back links in step with the folder's id, so
 * children added before the folder has an id are relinked once setId runs. fromJson and toJSON
 * recurse through folder contents and write only the fields that belong to each type.
 */
package hu.lorvaza.newsfeedlauncher.database.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkspaceElementData {
	/**
	 * Type codes that select which optional fields are used and what the JSON holds.
	 */
	public static final int VIEW_TYPE_WIDGET = 67;
	public static final int VIEW_TYPE_SHORTCUT = 388;
	public static final int VIEW_TYPE_FOLDER = 389;
	public static final int VIEW_TYPE_QUICK_SHORTCUT = 330;

	public static final String PARAM_TYPE_TYPE = "type";
	public static final String PARAM_TYPE_POSITION_X = "pos_x";
	public static final String PARAM_TYPE_POSITION_Y = "pos_y";
	public static final String PARAM_TYPE_WIDTH = "width";
	public static final String PARAM_TYPE_HEIGHT = "height";
	public static final String PARAM_TYPE_WORKSPACE = "workspace";
	public static final String PARAM_TYPE_ACTIVITY_NAME = "activity_name";
	public static final String PARAM_TYPE_WIDGET_ID = "ID";
	public static final String PARAM_TYPE_PACKAGE_NAME = "package_name";
	public static final String PARAM_TYPE_INFO_ID = "info_id";
	public static final String PARAM_TYPE_FOLDER_NAME = "folderName";
	public static final String PARAM_TYPE_FOLDER_APPS = "apps";

	public Long id;

	public Integer type;
	public Integer pos_x;
	public Integer pos_y;
	public Integer width;
	public Integer height;
	public Integer workspace;

	/**
	 * This attribute is filled on {@link #VIEW_TYPE_SHORTCUT} || {@link #VIEW_TYPE_QUICK_SHORTCUT}
	 */
	public String package_name;

	/**
	 * This attribute is filled only on {@link #VIEW_TYPE_SHORTCUT}
	 */
	public String activity_name;

	/**
	 * This attribute is filled only on {@link #VIEW_TYPE_WIDGET}
	 */
	public Integer widgetId;

	/**
	 * Read and written in JSON only for VIEW_TYPE_QUICK_SHORTCUT.
	 */
	public String quick_shortcut_id;

	/**
	 * Id of the containing folder, set by the folder's sub-item methods.
	 */
	public Long parent_id;

	/**
	 * Folder name, carried in JSON only for folders.
	 */
	public String name;

	private List<WorkspaceElementData> sub_items;


	/**
	 * The child takes this element's current id, so if the folder has no id yet the link stays
	 * null until setId is called.
	 */
	public void addSubItem(final WorkspaceElementData element) {
		if (sub_items == null) {
			sub_items = new ArrayList<>();
		}
		element.parent_id = this.id;
		sub_items.add(element);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || WorkspaceElementData.class != o.getClass()) return false;
		final WorkspaceElementData that = (WorkspaceElementData) o;
		return Objects.equals(id, that.id) &&
				Objects.equals(type, that.type) &&
				Objects.equals(pos_x, that.pos_x) &&
				Objects.equals(pos_y, that.pos_y) &&
				Objects.equals(width, that.width) &&
				Objects.equals(height, that.height) &&
				Objects.equals(workspace, that.workspace) &&
				Objects.equals(package_name, that.package_name) &&
				Objects.equals(activity_name, that.activity_name) &&
				Objects.equals(widgetId, that.widgetId) &&
				Objects.equals(quick_shortcut_id, that.quick_shortcut_id) &&
				Objects.equals(parent_id, that.parent_id) &&
				Objects.equals(name, that.name) &&
				Objects.equals(sub_items, that.sub_items);
	}

	public int getSubItemCount() {
		return sub_items == null ? 0 : sub_items.size();
	}

	/**
	 * With no children a new empty list is returned that is not stored, so adding to it adds no
	 * sub-items; use addSubItem for that.
	 */
	public List<WorkspaceElementData> getSubItems() {
		return sub_items == null ? new ArrayList<>() : sub_items;
	}

	/**
	 * Re-pointing the children keeps their parent_id valid after the folder's id changes.
	 */
	public void setId(final Long id) {
		this.id = id;
		//Update parent ids
		if (sub_items != null) {
			for (WorkspaceElementData sub_item : sub_items) {
				sub_item.parent_id = id;
			}
		}
	}

	/**
	 * Stores the given list itself and moves every child onto this folder's id and workspace page;
	 * a null list clears the children.
	 */
	public void setSubItems(final ArrayList<WorkspaceElementData> sub_items) {
		this.sub_items = sub_items;
		if (this.sub_items != null) {
			final int size = this.sub_items.size();
			WorkspaceElementData data;
			for (int i = 0; i < size; i++) {
				data = this.sub_items.get(i);
				data.parent_id = this.id;
				data.workspace = this.workspace;
			}
		}
	}

	@Override
	public String toString() {
		return "WorkspaceElementData{" +
				"id=" + id +
				", type=" + type +
				", pos_x=" + pos_x +
				", pos_y=" + pos_y +
				", width=" + width +
				", height=" + height +
				", workspace=" + workspace +
				", package_name='" + package_name + '\'' +
				", activity_name='" + activity_name + '\'' +
				", widgetId=" + widgetId +
				", quick_shortcut_id='" + quick_shortcut_id + '\'' +
				", parent_id=" + parent_id +
				", name='" + name + '\'' +
				'}';
	}

	/**
	 * Only type is required for every element. A missing position or workspace reads as 0 through
	 * optInt, and width and height start at 1, so non-widget items take one cell.
	 */
	public static WorkspaceElementData fromJson(final JSONObject object) throws JSONException {
		final WorkspaceElementData elementData = new WorkspaceElementData();
		elementData.type = object.getInt(WorkspaceElementData.PARAM_TYPE_TYPE);
		elementData.width = elementData.height = 1;

		elementData.pos_x = object.optInt(WorkspaceElementData.PARAM_TYPE_POSITION_X);
		elementData.pos_y = object.optInt(WorkspaceElementData.PARAM_TYPE_POSITION_Y);

		elementData.workspace = object.optInt(WorkspaceElementData.PARAM_TYPE_WORKSPACE);
		// Any other type keeps only the common fields.
		switch (elementData.type) {
			case WorkspaceElementData.VIEW_TYPE_QUICK_SHORTCUT:
				elementData.quick_shortcut_id = object.getString(WorkspaceElementData.PARAM_TYPE_INFO_ID);
				elementData.package_name = object.getString(WorkspaceElementData.PARAM_TYPE_PACKAGE_NAME);
				break;
			case WorkspaceElementData.VIEW_TYPE_FOLDER:
				// Children are parsed recursively before setSubItems, which then copies this
				// folder's workspace onto them. Their parent_id stays null until the folder gets
				// an id.
				final JSONArray array = object.getJSONArray(WorkspaceElementData.PARAM_TYPE_FOLDER_APPS);
				final int appCount = array.length();
				ArrayList<WorkspaceElementData> subItems = new ArrayList<>(appCount);

				for (int i = 0; i < appCount; i++) {
					subItems.add(WorkspaceElementData.fromJson(array.getJSONObject(i)));
				}

				elementData.setSubItems(subItems);
				elementData.name = object.getString(WorkspaceElementData.PARAM_TYPE_FOLDER_NAME);
				break;
			case WorkspaceElementData.VIEW_TYPE_SHORTCUT:
				elementData.package_name = object.getString(WorkspaceElementData.PARAM_TYPE_PACKAGE_NAME);
				elementData.activity_name = object.getString(WorkspaceElementData.PARAM_TYPE_ACTIVITY_NAME);
				break;
			// Only widgets carry their own size, and here width and height are required.
			case WorkspaceElementData.VIEW_TYPE_WIDGET:
				elementData.widgetId = object.getInt(WorkspaceElementData.PARAM_TYPE_WIDGET_ID);
				elementData.width = object.getInt(WorkspaceElementData.PARAM_TYPE_WIDTH);
				elementData.height = object.getInt(WorkspaceElementData.PARAM_TYPE_HEIGHT);
				break;
		}

		return elementData;
	}

	/**
	 * Width and height are written for every type but read back only for widgets; fromJson resets
	 * the others to 1.
	 */
	public JSONObject toJSON() throws JSONException {
		final JSONObject object = new JSONObject();

		object.put(PARAM_TYPE_TYPE, type);
		object.put(PARAM_TYPE_POSITION_X, pos_x);
		object.put(PARAM_TYPE_POSITION_Y, pos_y);
		object.put(PARAM_TYPE_WIDTH, width);
		object.put(PARAM_TYPE_HEIGHT, height);
		object.put(PARAM_TYPE_WORKSPACE, workspace);

		switch (type) {
			case VIEW_TYPE_WIDGET:
				object.put(PARAM_TYPE_WIDGET_ID, widgetId);
				break;
			case VIEW_TYPE_FOLDER:
				// getSubItems yields an empty array for a folder with no children, so this step
				// does not fail on a null list.
				final List<WorkspaceElementData> subItems = getSubItems();
				final int appCount = subItems.size();
				JSONArray array = new JSONArray();

				for (int i = 0; i < appCount; i++) {
					array.put(subItems.get(i).toJSON());
				}
				object.put(PARAM_TYPE_FOLDER_APPS, array);
				object.put(PARAM_TYPE_FOLDER_NAME, name);
				break;
			case VIEW_TYPE_SHORTCUT:
				object.put(PARAM_TYPE_PACKAGE_NAME, package_name);
				object.put(PARAM_TYPE_ACTIVITY_NAME, activity_name);
				break;
			case VIEW_TYPE_QUICK_SHORTCUT:
				object.put(PARAM_TYPE_INFO_ID, quick_shortcut_id);
				object.put(PARAM_TYPE_PACKAGE_NAME, package_name);
				break;
		}

		return object;
	}
}
