/*
 * Serializable version check result with version, path, optional flag, description and status.
 */
package com.welnelio.shareModule.entities;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	private static final long serialVersionUID = -5043626425846398459L;
	public String version;
	public String path;
	public String isoptional;
	public String desc;
	public String result;
}
