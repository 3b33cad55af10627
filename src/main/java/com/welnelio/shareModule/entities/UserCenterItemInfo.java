/*
 * Bean for one user-center menu entry: its own and parent ids, level, names, code, order, package
 * and action names, and a type. engName and menuCode can be set but have no getters.
 */
package com.welnelio.shareModule.entities;

/**
 * 用户中心菜单项
 */
public class UserCenterItemInfo {
	private String menuId;
	private String parentId;
	private String level;
	private String name;
	private String engName;
	private String menuCode;
	/**
	 * order is text, so sorting by it compares characters and puts "10" before "9".
	 */
	private String order;
	private String packageName;
	private String actionName;
	private String type;

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
