package com.welnelio.highrail;

public final class BuildConfig {
	/** 调试版本标记 */
	public static final boolean DEBUG = true;
	
}
