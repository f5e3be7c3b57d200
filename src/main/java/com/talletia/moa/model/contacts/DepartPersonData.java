package com.talletia.moa.model.contacts;

/**
 * A person of a department, as the company list shows it.
 */
public class DepartPersonData {

	private String name;
	private String mobile1;

	public String getName() {
		return name;
	}

	public String getMobile1() {
		return mobile1;
	}

}
