package com.talletia.moa.model.contacts;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * An employee of the company contacts (an "employee" entry of the contacts XML, or built from the directory's JSON): ids, name, department, numbers, mail, address, and whether the person uses the messenger (usedIxin).
 */
@Root(name = "employee", strict = false)
public class Xml_employee {

	@Attribute(required = false)
	private String id;
	@Attribute(required = false)
	private String name;
	@Attribute(required = false)
	private String nick_name;
	@Attribute(required = false)
	private String depart;
	@Attribute(required = false)
	private String deptName;
	@Attribute(required = false)
	private String userId;
	@Attribute(required = false)
	private String userJid;
	@Attribute(required = false)
	private String pid;
	@Attribute(required = false)
	private String mobile1;
	@Attribute(required = false)
	private String mobile2;
	@Attribute(required = false)
	private String mobile3;
	@Attribute(required = false)
	private String telphone;
	@Attribute(required = false)
	private String email;
	@Attribute(required = false)
	private String address;
	@Attribute(required = false)
	private String usedIxin;
	@Attribute(required = false)
	private String head;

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

	public String getNick_name() {
		return nick_name;
	}

	public String getDepart() {
		return depart;
	}

	public void setDepart(String depart) {
		this.depart = depart;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserJid() {
		return userJid;
	}

	public void setUserJid(String userJid) {
		this.userJid = userJid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getMobile1() {
		return mobile1;
	}

	public void setMobile1(String mobile1) {
		this.mobile1 = mobile1;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public void setMobile3(String mobile3) {
		this.mobile3 = mobile3;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUsedIxin() {
		return usedIxin;
	}

	public void setUsedIxin(String usedIxin) {
		this.usedIxin = usedIxin;
	}

	public void setHead(String head) {
		this.head = head;
	}

}
