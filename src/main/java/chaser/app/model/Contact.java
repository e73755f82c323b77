package chaser.app.model;

import java.io.Serializable;

/**
 * A contact picked to send the list to; saved with the others in internal storage.
 */
public class Contact implements Serializable {
	private String name;
	private String number;

	public Contact(String name, String number) {
		this.name = name;
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}
}
