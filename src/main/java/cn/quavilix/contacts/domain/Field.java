package cn.quavilix.contacts.domain;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

public class Field implements JSONAware {
	public String id = "";
	public String type = "";
	public String value = "";
	public String flag = "";

	@Override
	public String toJSONString() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("type", type);
		m.put("value", value);
		m.put("flag", flag);
		return JSONValue.toJSONString(m);
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
