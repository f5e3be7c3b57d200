package com.talletia.moa.model;

/**
 * A place sent in a chat: coordinates, its description and the path of its map picture.
 */
public class MapPosition implements java.io.Serializable {

	private double longitude;
	private double latitude;
	private String description;
	private String imgpath;
	private String time;

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
