/*
 * Serializes one file listing entry as a JSON object with the short keys id, nm, tp, sz, dt, ic,
 * url and ic_url, in that fixed order. Each value is emitted as an escaped string, even size and
 * date, and toString returns the same text.
 */
package cn.quavilix.ebooks.model;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

 public final class FileEntry implements JSONAware {
	
	 /**
	  * Fields left unset appear as "-1", except url, which appears as "#".
	  */
	 public String fileId = "-1";  
	 public String name = "-1";  
	 public String type = "-1";  
	 public String size = "-1";  
	 public String date = "-1";  
	 public String icon = "-1";  
	 public String url = "#";
	private String iconUrl = "";				//图片下载地址
	
	@SuppressWarnings("unchecked")
	public final String toJSONString() {

		StringBuffer sb = new StringBuffer("");
		sb.append("{");

		sb.append("\"id\"");
		sb.append(":");
		// Each value goes through escaping so quotes or backslashes inside a name or path cannot
		// end the quoted string early.
		sb.append("\"" + JSONObject.escape(fileId) + "\"");
		sb.append(",");
		sb.append("\"nm\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(name) + "\"");
		sb.append(",");
		sb.append("\"tp\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(type) + "\"");
		sb.append(",");
		sb.append("\"sz\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(size) + "\"");
		sb.append(",");
		sb.append("\"dt\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(date) + "\"");
		sb.append(",");
		sb.append("\"ic\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(icon) + "\"");
		sb.append(",");
		sb.append("\"url\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(url) + "\"");
		sb.append(",");
		sb.append("\"ic_url\"");
		sb.append(":");
		sb.append("\"" + JSONObject.escape(iconUrl) + "\"");

		sb.append("");

		sb.append("}");

		return sb.toString().trim();
	}

	@Override
	public final String toString() {
		return toJSONString();
	}
}
