package cn.quavilix.contacts.domain;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

public class MessageContact implements JSONAware {
	public String id = "";
	public String name = "";
	public String phone = "";

	@Override
	public String toJSONString() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("name", name);
		m.put("phone", phone);
		return JSONValue.toJSONString(m);
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
