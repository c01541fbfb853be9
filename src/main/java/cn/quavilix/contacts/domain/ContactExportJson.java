package cn.quavilix.contacts.domain;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

public class ContactExportJson implements JSONAware {
	public String id = "";
	public String title = "";
	public String url = "";

	@Override
	public String toJSONString() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("title", title);
		m.put("url", url);
		return JSONValue.toJSONString(m);
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
