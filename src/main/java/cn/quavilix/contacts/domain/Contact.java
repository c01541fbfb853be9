/*
 * Serializes a contact by hand as a JSON object with the string members id and isStar and an array
 * fields, which json-simple renders from the Field list.
 */
package cn.quavilix.contacts.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Contact implements JSONAware {
	public String id="-1";
	public String isStar="-1";
	public List<Field> fields=new ArrayList<Field>();
	
	@Override
	public String toJSONString() {
		StringBuffer sb = new StringBuffer("");
		sb.append("{");

		sb.append("\"id\"");
		sb.append(":");
		// The defaults render as "-1". For example, id 12, isStar 1 and no fields give
		// {"id":"12","isStar":"1","fields":[]}.
		sb.append("\"" + JSONObject.escape(id) + "\"");
		sb.append(",");
		
		sb.append("\"isStar\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(isStar) + "\"");
		sb.append(",");
		sb.append("\"fields\"");
		sb.append(":");
		sb.append(JSONValue.toJSONString(fields));
		
		sb.append("");
		sb.append("}");
		return sb.toString().trim();
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
