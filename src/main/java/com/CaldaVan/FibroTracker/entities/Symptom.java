package com.CaldaVan.FibroTracker.entities;

import java.io.Serializable;

/**
 * One symptom of the stored list. Equal, hashed and ordered by name, so a day's TreeSet finds the
 * symptom of the same name from the stored list. The tick is screen state and is not stored.
 */
public class Symptom implements Serializable, Comparable<Symptom> {

	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * 6666 marks the "Add new symptom..." row.
	 */
	private int id;
	private transient boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int compareTo(Symptom other) {
		return name.compareTo(other.name);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Symptom && name.equals(((Symptom) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
