package cn.quavilix.contacts.domain;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

/**
 * One entry of the left-hand menu, with the keys of the e-book and apps menu entries.
 */
public class UILeft implements JSONAware {
	public String id = "";
	public String title = "";
	public String num = "";
	public String url = "#";

	@Override
	public String toJSONString() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("tt", title);
		m.put("num", num);
		m.put("url", url);
		return JSONValue.toJSONString(m);
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
