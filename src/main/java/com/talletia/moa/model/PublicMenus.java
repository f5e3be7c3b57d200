/*
 * Root "menus" element of the Simple XML menu tree, holding the top-level menu entries inline,
 * starting from an empty list.
 */
package com.talletia.moa.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "menus")
public class PublicMenus {
	@ElementList(entry = "menu", inline = true, required = false)
	List<PublicMenu> menu = new ArrayList<PublicMenu>();

	public List<PublicMenu> getMenu() {
		return menu;
	}

	public void setMenu(List<PublicMenu> menu) {
		this.menu = menu;
	}
	
}
