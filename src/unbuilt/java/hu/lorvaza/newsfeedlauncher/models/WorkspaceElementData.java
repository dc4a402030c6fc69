/*
 * Stores one item placed on a home-screen workspace as a Sugar ORM row and converts it to and from
 * JSON; the type chooses app shortcut, folder, widget or quick shortcut. A folder's apps are
 * separate rows whose parent_id is the folder's id. fromJson builds the children in memory through
 * setSubItems, save writes the folder first and then its children, and getSubItems reads them back
 * from the table once the folder has an id. findByWorkspaceId returns only top-level rows, so
 * folder contents appear only through their folder. For each type, toJSON writes the keys fromJson
 * reads.
 */
package hu.lorvaza.newsfeedlauncher.models;

import androidx.annotation.NonNull;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkspaceElementData extends SugarRecord {

    public static final String PARAM_TYPE_POSITION_Y = "pos_y";
    public static final String PARAM_TYPE_POSITION_X = "pos_x";
    public static final String PARAM_TYPE_ACTIVITY_NAME = "activity_name";
    public static final String PARAM_TYPE_FOLDER_APPS = "apps";
    public static final String PARAM_TYPE_FOLDER_NAME = "folderName";
    public static final String PARAM_TYPE_WIDTH = "width";
    public static final String PARAM_TYPE_HEIGHT = "height";
    public static final String PARAM_TYPE_TYPE = "type";
    public static final String PARAM_TYPE_INFO_ID = "info_id";
    public static final String PARAM_TYPE_PACKAGE_NAME = "package_name";
    public static final String PARAM_TYPE_WIDGET_ID = "ID";
    public static final int VIEW_TYPE_WIDGET = 67;
    public static final int VIEW_TYPE_SHORTCUT = 388;
    public static final int VIEW_TYPE_FOLDER = 389;
    public static final int VIEW_TYPE_QUICK_SHORTCUT = 330;
    public String name;
    public Integer widgetId;
    public Integer pos_x;
    public Integer pos_y;
    public Integer width;
    public Integer height;
    public int type;
    public String package_name;
    public int workspace;
    public String quick_shortcut_id;
    /**
     * Null for top-level elements; for folder contents, the id of the folder row.
     */
    public Long parent_id;
    public String activity_name;
    /**
     * Not a column; read by getSubItems only while the folder is unsaved, and by save to write the
     * children.
     */
    @Ignore
    private ArrayList<WorkspaceElementData> sub_items;

    public static List<WorkspaceElementData> findByWorkspaceId(int workspace) {
        return find(WorkspaceElementData.class, "WORKSPACE = ? AND PARENTID IS NULL", String.valueOf(workspace));
    }

    /**
     * Every element starts at size 1 by 1, and at 0,0 when pos_x or pos_y is missing (optInt);
     * only widgets read their size from JSON. Folders recurse into each object of "apps". An
     * unknown type keeps just these common fields, and a missing required key for a known type
     * throws JSONException.
     */
    public static WorkspaceElementData fromJson(JSONObject jsonObject) throws JSONException {
        final WorkspaceElementData workspaceElementData = new WorkspaceElementData();
        workspaceElementData.type = jsonObject.getInt(PARAM_TYPE_TYPE);
        workspaceElementData.width = 1;
        workspaceElementData.height = 1;
        workspaceElementData.pos_x = jsonObject.optInt(PARAM_TYPE_POSITION_X);
        workspaceElementData.pos_y = jsonObject.optInt(PARAM_TYPE_POSITION_Y);

        switch (workspaceElementData.type) {
            case VIEW_TYPE_SHORTCUT: {
                workspaceElementData.package_name = jsonObject.getString(PARAM_TYPE_PACKAGE_NAME);
                workspaceElementData.activity_name = jsonObject.getString(PARAM_TYPE_ACTIVITY_NAME);
                break;
            }

            case VIEW_TYPE_FOLDER: {
                final JSONArray subItems = jsonObject.getJSONArray(PARAM_TYPE_FOLDER_APPS);
                final int NUM_OF_SUB_ITEMS = subItems.length();
                final ArrayList<WorkspaceElementData> list = new ArrayList<>(NUM_OF_SUB_ITEMS);

                for (int i = 0; i < NUM_OF_SUB_ITEMS; i++) {
                    list.add(WorkspaceElementData.fromJson(subItems.getJSONObject(i)));
                }
                workspaceElementData.setSubItems(list);
                workspaceElementData.name = jsonObject.getString(PARAM_TYPE_FOLDER_NAME);
                break;
            }

            case VIEW_TYPE_WIDGET: {
                workspaceElementData.widgetId = jsonObject.getInt(PARAM_TYPE_WIDGET_ID);
                workspaceElementData.width = jsonObject.getInt(PARAM_TYPE_WIDTH);
                workspaceElementData.height = jsonObject.getInt(PARAM_TYPE_HEIGHT);
                break;
            }

            case VIEW_TYPE_QUICK_SHORTCUT: {
                workspaceElementData.quick_shortcut_id = jsonObject.getString(PARAM_TYPE_INFO_ID);
                workspaceElementData.package_name = jsonObject.getString(PARAM_TYPE_PACKAGE_NAME);
            }
        }
        return workspaceElementData;
    }

    /**
     * A saved folder's children are queried by parent id and workspace, so they must have been
     * saved with this folder's workspace. An unsaved folder returns the list given to setSubItems,
     * which may be null. Other types get a new empty list.
     */
    public List<WorkspaceElementData> getSubItems() {
        if (type == VIEW_TYPE_FOLDER) {
            if (getId() != null) {
                return find(WorkspaceElementData.class, "PARENTID = ? AND WORKSPACE = ?", String.valueOf(getId()), String.valueOf(workspace));
            } else {
                return sub_items;
            }
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public long save() {
        // Saving the folder first yields the id its children need as parent_id. Example: a folder
        // saved as row 12 on workspace 2 writes each child with parent_id 12 and workspace 2.
        // Children are written only when sub_items was set.
        final long returnValue = super.save();
        if (this.type == VIEW_TYPE_FOLDER) {
            if (sub_items != null) {

                final int subItemsSize = this.sub_items.size();
                for (int i = 0; i < subItemsSize; i++) {
                    final WorkspaceElementData elementData = this.sub_items.get(i);
                    elementData.parent_id = returnValue;
                    elementData.workspace = this.workspace;
                    elementData.save();
                }

            }
        }
        return returnValue;
    }

    public void setSubItems(ArrayList<WorkspaceElementData> items) {
        this.sub_items = items;
    }

    @NonNull
    public JSONObject toJSON() throws JSONException {
        final JSONObject data = new JSONObject();
        data.put(PARAM_TYPE_TYPE, this.type);
        data.put(PARAM_TYPE_POSITION_X, this.pos_x);
        data.put(PARAM_TYPE_POSITION_Y, this.pos_y);
        data.put(PARAM_TYPE_WIDTH, this.width);
        data.put(PARAM_TYPE_HEIGHT, this.height);
        // The last type-specific key is collected here and put once after the switch; org.json's
        // put with a null value removes the key, so a null name, activity name or widget id is
        // left out.
        String param = null;
        Object value = null;

        switch (this.type) {
            case VIEW_TYPE_FOLDER: {
                final List<WorkspaceElementData> subItems = getSubItems();
                final int NUM_OF_SUB_ITEMS = subItems.size();
                final JSONArray array = new JSONArray();

                for (int i = 0; i < NUM_OF_SUB_ITEMS; i++) {
                    // Each child is serialized recursively, so the "apps" array holds full element
                    // objects that fromJson can read back.
                    array.put(subItems.get(i).toJSON());
                }

                data.put(PARAM_TYPE_FOLDER_APPS, array);
                param = PARAM_TYPE_FOLDER_NAME;
                value = this.name;
                break;
            }

            case VIEW_TYPE_SHORTCUT: {
                data.put(PARAM_TYPE_PACKAGE_NAME, this.package_name);
                param = PARAM_TYPE_ACTIVITY_NAME;
                value = this.activity_name;
                break;
            }

            case VIEW_TYPE_WIDGET: {
                param = PARAM_TYPE_WIDGET_ID;
                value = this.widgetId;
                break;
            }

            case VIEW_TYPE_QUICK_SHORTCUT: {
                data.put(PARAM_TYPE_INFO_ID, this.quick_shortcut_id);
                param = PARAM_TYPE_PACKAGE_NAME;
                value = this.package_name;
                break;
            }
        }

        if (param != null) {
            data.put(param, value);
        }

        return data;
    }
}
