package com.talletia.moa.model.contacts;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;

/**
 * Elements are bound in this namespace reference, so documents must use it to match.
 */
@Namespace(reference = "com:zte:resource-lists")
public class Xml_resource_list {

	/**
	 * The xmlns attribute is kept as a plain optional string rather than consumed as a namespace
	 * declaration.
	 */
	@Attribute(required = false)
	private String xmlns;

	/**
	 * A document may carry an employee list directly, a company, both or neither; callers check
	 * each for null.
	 */
	@Element(name = "employee-list", required = false)
	private Xml_employee_list employee_list;

	@Element(name = "company", required = false)
	private Xml_company company;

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
	 * @return the xmlns
	 */
	public String getXmlns() {
		return xmlns;
	}

	/**
	 * @param xmlns
	 *            the xmlns to set
	 */
	public void setXmlns(String xmlns) {
		this.xmlns = xmlns;
	}

	/**
	 * @return the company
	 */
	public Xml_company getCompany() {
		return company;
	}

	/**
	 * @param company
	 *            the company to set
	 */
	public void setCompany(Xml_company company) {
		this.company = company;
	}

}
