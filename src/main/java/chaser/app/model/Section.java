/*
 * Holds one section, built either from its three values or from a JSON object carrying sectionID,
 * name and order.
 */
package chaser.app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A section from res/raw/section.json; sections are shown sorted by order.
 */
public class Section {
	private int sectionID;
	private String name;
	private int order;

	public Section(int sectionID, String name, int order) {
		this.sectionID = sectionID;
		this.name = name;
		this.order = order;
	}

	public Section(JSONObject json) throws JSONException {
		// A missing or mistyped key throws JSONException before any field is set.
		this(json.getInt("sectionID"), json.getString("name"), json.getInt("order"));
	}

	public int getSectionID() {
		return sectionID;
	}

	public int getOrder() {
		return order;
	}
}
