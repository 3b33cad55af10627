/*
 * Turns a JSON response into a DataSet of user center items. The top-level result, description and
 * spid fill the set, then each object in userCenterBoxList becomes one item whose ten string
 * fields are copied by key.
 */
package com.welnelio.shareModule.parser;

import com.welnelio.shareModule.entities.DataSet;
import com.welnelio.shareModule.entities.UserCenterItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterContentParser {

	public static DataSet<UserCenterItemInfo> parseUserCenterItemList(
			String jsonString) throws JSONException {
		DataSet<UserCenterItemInfo> ds = new DataSet<UserCenterItemInfo>();
		// Null or empty input yields an empty DataSet rather than an exception.
		if (null == jsonString || jsonString.equals("")) {
			return ds;
		}
		JSONObject jo = new JSONObject(jsonString);
		// Get the DataSet values
		ds.setResultCode(jo.optString("result"));
		// Unlike result, description and spid are required, so a missing key throws JSONException
		// to the caller.
		ds.setDesc(jo.getString("description"));
		ds.setSpid(jo.getString("spid"));
		if (jo.has("userCenterBoxList")) {
			JSONArray ja = jo.optJSONArray("userCenterBoxList");
			// If userCenterBoxList is present but not an array, the list stays unset.
			if (ja == null)
				return ds;
			// Process the MenuList
			List<UserCenterItemInfo> userCenterItemList = new ArrayList<UserCenterItemInfo>();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject j = ja.optJSONObject(i);
				// Non-object entries are skipped, and missing item keys become empty strings
				// through optString.
				if (j == null)
					continue;
				UserCenterItemInfo uciInfo = new UserCenterItemInfo();
				uciInfo.setActionName(j.optString("actionName"));
				uciInfo.setEngName(j.optString("engName"));
				uciInfo.setLevel(j.optString("level"));
				uciInfo.setMenuCode(j.optString("menuCode"));
				uciInfo.setMenuId(j.optString("menuId"));
				uciInfo.setName(j.optString("name"));
				uciInfo.setOrder(j.optString("order"));
				uciInfo.setPackageName(j.optString("packageName"));
				uciInfo.setParentId(j.optString("parentId"));
				uciInfo.setType(j.optString("type"));
				userCenterItemList.add(uciInfo);
			}
			ds.setList(userCenterItemList);
		}
		return ds;
	}
}
