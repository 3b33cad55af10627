/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package com.welnelio.highrail.util;

import android.content.Context;

/**
 * 图片相关工具
 */
public class ImageUtils {
	/** 屏幕宽度(像素) */
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
