package cn.quavilix.apps.domain;

import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * Progress of one remote APK download.
 */
public class Params implements JSONAware {
	public int percent;
	public String taskid;

	@SuppressWarnings("unchecked")
	public String toJSONString() {
		JSONObject obj = new JSONObject();
		obj.put("taskid", taskid);
		obj.put("percent", percent);
		return obj.toJSONString();
	}
}
