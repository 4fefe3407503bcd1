/*
 * Serializable pair of an int and a title. CaseListAdapter uses the int as an image resource id
 * and the title as the row's label text.
 */
package app.model.list;

import java.io.Serializable;

public class ListItem implements Serializable {
	private final long serialVersionUID = 4529685098267757563L;

	private int position;
	private String title;

	// Getters
	public int getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	// Setters
	public void setPosition(int position) {
		this.position = position;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
