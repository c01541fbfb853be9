/*
 * Builds the compact JSON object for one contact entry shown in the UI, under the short keys id,
 * nm, st, st_url, ph, ic and gp. Each value is escaped and quoted; email is held but never
 * written.
 */
package cn.quavilix.contacts.domain;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public class UIRight implements JSONAware {
	public String id="";
	public String name="";
	public String star="-1";
	public String star_url="";
	public String icon="#";
	public String phone="";
	public String email="";
	public String group="";

	@Override
	public String toJSONString() {
		StringBuffer sb = new StringBuffer("");
		sb.append("{");

		sb.append("\"id\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(id) + "\"");
		sb.append(",");
		// A null name becomes an empty string, and spaces are stripped, so "Ann Lee" is sent as
		// "AnnLee".
		String outName="";
		if( name != null )
			outName=  name.replace(" ", "");
		sb.append("\"nm\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(outName) + "\"");
		sb.append(",");
		
		sb.append("\"st\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(star) + "\"");
		sb.append(",");
		
		sb.append("\"st_url\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(star_url) + "\"");
		sb.append(",");
		
		// 去除手机号码中的中划线“-”
		String phonetoui = phone.replaceAll("-", "");
		// For example, 555-0100 is sent as 5550100; replaceAll treats the single hyphen as a
		// literal match.
		sb.append("\"ph\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(phonetoui) + "\"");
		sb.append(",");
		
		sb.append("\"ic\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(icon) + "\"");
		sb.append(",");
		
		sb.append("\"gp\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(group) + "\"");
		
		sb.append("");
		sb.append("}");
		return sb.toString().trim();
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
