package cn.quavilix.apps.domain;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * One installed app as a list row, with the short keys the catalog rows use.
 */
public class AppJson implements JSONAware {
	public String id = "";
	public String appName = "";
	public String icon = "";
	public String version = "";
	public String apk = "";
	public String size = "";
	public String date = "";
	public String pkgName = "";
	public String location = "";
	public String description = "";
	public String type = "";
	public String onSD = "";
	public String mOrN = "";

	@SuppressWarnings("unchecked")
	public String toJSONString() {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("aN", appName);
		obj.put("ic", icon);
		obj.put("vs", version);
		obj.put("apk", apk);
		obj.put("sz", size);
		obj.put("dt", date);
		obj.put("pN", pkgName);
		obj.put("lt", location);
		obj.put("des", description);
		obj.put("tp", type);
		obj.put("onSD", onSD);
		obj.put("mOrN", mOrN);
		return obj.toJSONString();
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
