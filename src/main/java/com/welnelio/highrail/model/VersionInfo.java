/*
 * Holds version data in five public string fields, read and written directly without getters or
 * setters.
 */
package com.welnelio.highrail.model;

import java.io.Serializable;

/**
 * 版本信息
 * 
 * 
 */
public class VersionInfo implements Serializable {
	
	private static final long serialVersionUID = -5043626425846398459L;
	
	public String result;
	public String isoptional;
	public String version;
	public String desc;
	public String path;

}
