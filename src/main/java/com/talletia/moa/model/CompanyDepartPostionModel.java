/*
 * Groups a selected URI, an int position and a department name into one value object, filled by
 * its constructor and changeable through setters.
 */
package com.talletia.moa.model;

public class CompanyDepartPostionModel {
	/**
	 * The only constructor overwrites these defaults, so a null argument is stored as null rather
	 * than left as an empty string.
	 */
	private String uriSelected = "";
	private int position = 0;
	private String departName = "";
	
	public CompanyDepartPostionModel(String uriSelected, int position,
			String departName) {
		super();
		this.uriSelected = uriSelected;
		this.position = position;
		this.departName = departName;
	}
	
	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getUriSelected() {
		return uriSelected;
	}

	public void setUriSelected(String uriSelected) {
		this.uriSelected = uriSelected;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
