package cn.quavilix.apps.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONAware;
import org.json.simple.JSONValue;

/**
 * The app list reply: {"mata":[rows]}.
 */
public class AppListJson implements JSONAware {
	public String type;
	public List<AppJson> apps = new ArrayList<AppJson>();

	public String toJSONString() {
		return "{\"mata\":" + JSONValue.toJSONString(apps) + "}";
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
