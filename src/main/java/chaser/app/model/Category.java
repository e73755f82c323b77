/*
 * Holds one category parsed from a JSON object, plus a selection flag the UI can toggle. The
 * parsed fields cannot change after construction.
 */
package chaser.app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category from res/raw/category.json. parentID 0 means a top-level category of its section.
 */
public class Category {
	private int categoryID;
	private int parentID;
	private int sectionID;
	private String name;
	/**
	 * Not read from the JSON; every category starts unselected.
	 */
	private boolean selected = false;

	/**
	 * Throws JSONException if any of the four keys is missing or has the wrong type; the parent
	 * comes from the key parentCategoryID.
	 */
	public Category(JSONObject json) throws JSONException {
		this.categoryID = json.getInt("categoryID");
		this.parentID = json.getInt("parentCategoryID");
		this.sectionID = json.getInt("sectionID");
		this.name = json.getString("name");
	}

	public int getCategoryID() {
		return categoryID;
	}

	public int getParentID() {
		return parentID;
	}

	public int getSectionID() {
		return sectionID;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
