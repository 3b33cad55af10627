/*
 * Package-private static helpers that pass the empty-string test and the network check to the
 * shared module's utilities.
 */
package com.welnelio.statapi;

import android.content.Context;

import com.welnelio.shareModule.comm.CommTools;
import com.welnelio.shareModule.utils.StringUtil;

class Tools {
	static boolean isEmpty(String str) {
		return StringUtil.isEmpty(str);
	}

	static boolean isNetworkAvailable(Context context) {
		return CommTools.isNetworkAvailable(context);
	}
}
