/*
 * Maps a run of department elements onto a list for Simple XML reading and writing.
 */
package com.talletia.moa.model.contacts;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class Xml_depart_list {
	/**
	 * Inline puts each department entry straight inside the parent element, and required false
	 * lets input with none still parse.
	 */
	@ElementList(entry = "department", required = false, inline = true)
	private List<Xml_department> department_list;

	/**
	 * @return the department_list
	 */
	public List<Xml_department> getDepartment_list() {
		return department_list;
	}

	/**
	 * @param department_list
	 *            the department_list to set
	 */
	public void setDepartment_list(List<Xml_department> department_list) {
		this.department_list = department_list;
	}

}
