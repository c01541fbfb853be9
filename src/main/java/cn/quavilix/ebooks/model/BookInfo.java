/*
 * Serializes one book as a JSON object with the short keys id, tt, num, sd_pt and url, writing
 * every value as an escaped string; toString returns the same text.
 */
package cn.quavilix.ebooks.model;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

 public final class BookInfo implements JSONAware {
	
	/**
	 * Defaults are written as they stand when a field is left unset, e.g. "id":"-1" and "url":"#".
	 */
	public String bookId="-1";  
	public String title="-1";  
	public String count = "";
	public String url = "#";		
	public String sdPath = "";
		
	@SuppressWarnings("unchecked")
	public final String toJSONString() {

		StringBuffer sb = new StringBuffer("");

		sb.append("{");

			sb.append("\"id\"");
			sb.append(":");
			// Escaping keeps quotes, backslashes and control characters in field values from
			// breaking the quoted string.
			sb.append("\"" + JSONObject.escape(bookId ) + "\"");
			
		sb.append(",");

			sb.append("\"tt\"");
			sb.append(":");
			sb.append("\"" + JSONObject.escape(title) + "\"");
			
		sb.append(",");

			sb.append("\"num\"");
			sb.append(":");
			sb.append("\"" + JSONObject.escape(count ) + "\"");
			
		sb.append(",");

			sb.append("\"sd_pt\"");
			sb.append(":");
			sb.append("\"" + JSONObject.escape(sdPath) + "\"");
			
		sb.append(",");

			sb.append("\"url\"");
			sb.append(":");
			sb.append("\"" + JSONObject.escape(url) + "\"");

		sb.append("");

		sb.append("}");

		return sb.toString().trim();
	}
	

	@Override
	public final String toString() {
		return toJSONString();
	}
}
