package com.talletia.moa.contact;

/**
 * An entry of the contacts list: a person or a department (type), its id and name.
 */
public class ContactInfo {

	private String id;
	private String name;
	private String type;
	private String department;

	public String getId() {
		return id;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

}
