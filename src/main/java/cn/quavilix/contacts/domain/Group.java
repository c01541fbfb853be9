package cn.quavilix.contacts.domain;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

public class Group implements JSONAware {
	public String id = "";
	public String title = "";

	@Override
	public String toJSONString() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("title", title);
		return JSONValue.toJSONString(m);
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
