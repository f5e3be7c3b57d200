package com.talletia.moa.model.contacts;

import org.simpleframework.xml.Root;

/**
 * A department of the company contacts XML.
 */
@Root(name = "department", strict = false)
public class Xml_department {


}
