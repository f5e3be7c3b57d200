/*
 * Maps a run of employee elements onto a list for Simple XML reading and writing.
 */
package com.talletia.moa.model.contacts;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class Xml_employee_list {

	/**
	 * Inline means there is no wrapper tag around the employee entries, and required false lets
	 * input without any still parse.
	 */
	@ElementList(entry = "employee", required = false, inline = true)
	private List<Xml_employee> employee_list;

	/**
	 * @return the employee_list
	 */
	public List<Xml_employee> getEmployee_list() {
		return employee_list;
	}

	/**
	 * @param employee_list
	 *            the employee_list to set
	 */
	public void setEmployee_list(List<Xml_employee> employee_list) {
		this.employee_list = employee_list;
	}

}
