/*
 * Simple XML mapping of one menu node with an optional name, an optional link and child menu
 * nodes, so menus can nest to any depth.
 */
package com.talletia.moa.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class PublicMenu {
	@Element(name = "name", required = false)
	String name;
	
	@Element(name = "link", required = false)
	PublicMenuLink link;
	
	/**
	 * Inline means child menu elements sit directly inside this node with no wrapper element.
	 */
	@ElementList(entry = "menu", inline = true, required = false)
	List<PublicMenu> menu;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public PublicMenuLink getLink() {
		return link;
	}
	public void setLink(PublicMenuLink link) {
		this.link = link;
	}
	public List<PublicMenu> getMenu() {
		return menu;
	}
	public void setMenu(List<PublicMenu> menu) {
		this.menu = menu;
	}
	
	
}
