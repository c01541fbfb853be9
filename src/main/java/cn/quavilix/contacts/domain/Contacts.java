/*
 * Wraps a list of Contact objects under a type string and writes them as one JSON object,
 * {"type":...,"contacts":[...]}. json-simple renders the list by calling each Contact's own
 * toJSONString, so every element appears as the object Contact builds.
 */
package cn.quavilix.contacts.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Contacts implements JSONAware {
	public String type="-1";
	public List<Contact> contacts=new ArrayList<Contact>();
	
	@Override
	public String toJSONString() {
		StringBuffer sb = new StringBuffer("");
		sb.append("{");

		sb.append("\"type\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(type) + "\"");
		sb.append(",");
		sb.append("\"contacts\"");
		sb.append(":");
		sb.append(JSONValue.toJSONString(contacts));
		
		sb.append("");
		sb.append("}");
		return sb.toString().trim();
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
