/*
 * Menu entry that also holds its child entries, forming a tree; getChildList returns the live
 * list, so changes through it alter this node.
 */
package com.welnelio.shareModule.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心菜单项及其下级菜单
 */
public class UserCenterItemRecursiveInfo extends UserCenterItemInfo {
	private final List<UserCenterItemRecursiveInfo> childList = new ArrayList<UserCenterItemRecursiveInfo>();

	public List<UserCenterItemRecursiveInfo> getChildList() {
		return childList;
	}

	public void addChild(UserCenterItemRecursiveInfo child) {
		childList.add(child);
	}
}
