package cn.quavilix.apps.domain;

/**
 * Progress of one remote APK download.
 */
public class Params {
	public int percent;
	public String taskid;
}
