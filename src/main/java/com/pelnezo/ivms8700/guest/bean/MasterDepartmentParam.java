/*
 * Holds the department-list string from a reply's Params element. Each call to
 * getMasterDepartmentList parses that string as a JSON array into GuestIdentifyDepartmentInfo
 * objects.
 */
package com.pelnezo.ivms8700.guest.bean;

import android.text.TextUtils;

import com.pelnezo.ivms8700.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class MasterDepartmentParam {
	public final static String TAG = MasterDepartmentParam.class
			.getSimpleName();

	/**
	 * When the element is absent, this stays null.
	 */
	@Element(required = false)
	private String Department;/* 被访人的部门列表 */

	public static final String MAP_KEY_ID = "id";
	public static final String MAP_KEY_NAME = "name";
	public static final String MAP_KEY_PERSON_NAME = "personName";

	public String getDepartment() {
        return Department;
    }

    public void setDepartment(String department) {
        Department = department;
    }

    /**
	 * 将从平台同步过来的json串改成一个list
	 */
	public ArrayList<GuestIdentifyDepartmentInfo> getMasterDepartmentList() {
		// The result is null for null or "" text and for an empty array "[]", so callers must test
		// for null rather than for an empty list.
		ArrayList<GuestIdentifyDepartmentInfo> dataList = null;
		if (TextUtils.isEmpty(Department)) {
			Logger.i(TAG, "getVisitorIdentitysList:" + "VisitorIdentitys is null");
		} else {
			dataList = new ArrayList<GuestIdentifyDepartmentInfo>();
			JSONArray array;
			try {
				array = new JSONArray(Department);
				if (array.length() == 0) {
					dataList = null;
				} else {
					// Example: [{"id":"3","name":"Sales","personName":"A"}] yields one entry
					// holding those three values; a missing key throws JSONException.
					for (int i = 0; i < array.length(); i++) {
						JSONObject currobj;
						currobj = array.getJSONObject(i);
						GuestIdentifyDepartmentInfo info = new GuestIdentifyDepartmentInfo();
						info.setmId((String) currobj.get(MAP_KEY_ID));
						info.setmName((String) currobj.get(MAP_KEY_NAME));
						info.setmPersonName((String) currobj.get(MAP_KEY_PERSON_NAME));
						dataList.add(info);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.i(TAG, "getVisitorIdentitysList exception");
			}
		}
		return dataList;
	}

	@Override
	public String toString() {
		return "MasterDepartmentParam [Department=" + Department + "]";
	}

}
