package com.talletia.moa.model;

import com.talletia.moa.util.XmlUtils;

/**
 * A public account: its code (uri), name, logo, version, description, whether following it is forced, and its menu (XML).
 */
public class PublicUser {

	private String code;
	private String name;
	private String logo;
	private String version;
	private String description;
	private String force;
	private String menuVersion;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getForce() {
		return force;
	}

	public void setForce(String force) {
		this.force = force;
	}

	public void setMenuVersion(String menuVersion) {
		this.menuVersion = menuVersion;
	}

	private String menu;
	private PublicMenus pmenus;

	public String getMenu() {
		return menu;
	}

	public void setMenu(String menu) {
		this.menu = menu;
		this.pmenus = null;
	}

	/** The menu, read from its XML the first time it is asked for. */
	public PublicMenus getPmenus() {
		if (pmenus == null && menu != null && menu.length() > 0) {
			pmenus = XmlUtils.parsePublicMenus(menu);
		}
		return pmenus;
	}

}
