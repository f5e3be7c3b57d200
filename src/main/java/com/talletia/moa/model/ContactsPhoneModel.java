package com.talletia.moa.model;

/**
 * A contact of the phone's address book: id, name, number, pinyin of the name and photo.
 */
public class ContactsPhoneModel {

	private String id;
	private String name;
	private String phone;
	private String pyname;
	private byte[] photoByte;

	public ContactsPhoneModel() {
	}

	public ContactsPhoneModel(String id, String name, String phone) {
		this.id = id;
		this.name = name;
		this.phone = phone;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPyname() {
		return pyname;
	}

	public void setPyname(String pyname) {
		this.pyname = pyname;
	}

	public void setPhotoByte(byte[] photoByte) {
		this.photoByte = photoByte;
	}

}
