package cn.quavilix.contacts.domain;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

/**
 * One contact as the edit form shows it; the keys are the parameter names that ContactNew reads.
 */
public class ContactDetailJson implements JSONAware {
	public String id = "";
	public String star = "0";
	public String icon = "#";
	public String name = "";
	public String note = "";
	public String company = "";
	public String title = "";
	public String street = "";
	public String postalCode = "";
	public List<Phone> phone = new ArrayList<Phone>();
	public List<Email> email = new ArrayList<Email>();
	public List<Im> im = new ArrayList<Im>();
	public List<GName> groupname = new ArrayList<GName>();

	public static class Phone implements JSONAware {
		public String phone = "";
		public String type = "";

		@Override
		public String toJSONString() {
			return json("phone", phone, "type", type);
		}
	}

	public static class Email implements JSONAware {
		public String address = "";
		public String type = "";

		@Override
		public String toJSONString() {
			return json("address", address, "type", type);
		}
	}

	public static class Im implements JSONAware {
		public String type = "";
		public String who = "";

		@Override
		public String toJSONString() {
			return json("type", type, "who", who);
		}
	}

	public static class GName implements JSONAware {
		public String name = "";

		@Override
		public String toJSONString() {
			return json("name", name);
		}
	}

	/** Keys and values in turn, written in that order. */
	static String json(Object... keysAndValues) {
		Map<Object, Object> m = new LinkedHashMap<Object, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return JSONValue.toJSONString(m);
	}

	@Override
	public String toJSONString() {
		return json("id", id, "star", star, "icon", icon, "name", name, "note", note, "company", company, "title",
				title, "street", street, "postalCode", postalCode, "phone", phone, "email", email, "im", im,
				"groupname", groupname);
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
