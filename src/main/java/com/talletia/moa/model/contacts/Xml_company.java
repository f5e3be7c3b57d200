package com.talletia.moa.model.contacts;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Maps a company element; every attribute and child is optional, so any of them may be null after
 * parsing.
 */
public class Xml_company {
	@Attribute(required = false)
	private String name;

	@Attribute(required = false)
	private String id;

	@Attribute(required = false)
	private String maxId;

	/**
	 * Holds the departments; null when the document has no depart-list child.
	 */
	@Element(name = "depart-list", required = false)
	private Xml_depart_list depart_list;

	/**
	 * Holds the employees; null when the document has no employee-list child.
	 */
	@Element(name = "employee-list", required = false)
	private Xml_employee_list employee_list;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}


	/**
	 * @return the depart_list
	 */
	public Xml_depart_list getDepart_list() {
		return depart_list;
	}

	/**
	 * @param depart_list
	 *            the depart_list to set
	 */
	public void setDepart_list(Xml_depart_list depart_list) {
		this.depart_list = depart_list;
	}

	/**
	 * @return the employee_list
	 */
	public Xml_employee_list getEmployee_list() {
		return employee_list;
	}

	/**
	 * @param employee_list
	 *            the employee_list to set
	 */
	public void setEmployee_list(Xml_employee_list employee_list) {
		this.employee_list = employee_list;
	}

	/**
	 * @return the maxId
	 */
	public String getMaxId() {
		return maxId;
	}

	/**
	 * @param maxId
	 *            the maxId to set
	 */
	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}

}
