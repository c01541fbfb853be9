package cn.quavilix.apps.domain;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * One entry of the left-hand menu, with the keys of the e-book menu entries.
 */
public class UILeft implements JSONAware {
	public String id = "";
	public String title = "";
	public String num = "";
	public String url = "#";

	@SuppressWarnings("unchecked")
	public String toJSONString() {
		JSONObject obj = new JSONObject();
		obj.put("id", id);
		obj.put("tt", title);
		obj.put("num", num);
		obj.put("url", url);
		return obj.toJSONString();
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
