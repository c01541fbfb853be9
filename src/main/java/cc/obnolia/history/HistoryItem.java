package cc.obnolia.history;

import com.alibaba.fastjson.JSON;

/**
 * One transfer record: a row of the history table (url, name, path, size, type, date, direction,
 * status, isRanges) and the extra fields the transfer messages carry. path is the file on the
 * phone, remotePath the file on the other side. Travels as JSON through fastjson.
 */
public class HistoryItem {
	public String url;
	public String name;
	public String path;
	public String remotePath;
	public long size;
	/** type code, -1073217536 image ... -1073217519 other */
	public int type;
	public long date;
	/** 1 = PC to phone, 0 = phone to PC */
	public int direction;
	/** 1 done, 0 running, negative on error */
	public int status;
	/** 1 resumable; on an error row the error code */
	public int isRanges;
	public long modified;
	public int progress;
	public int count;
	/** The date header the history page groups this record under, and that group's number. */
	private String dateLabel;
	private int groupIndex;

	public void setDateLabel(String dateLabel) {
		this.dateLabel = dateLabel;
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public static HistoryItem parse(String json) {
		return JSON.parseObject(json, HistoryItem.class);
	}

	public static int typeCode(String typeName) {
		if ("image".equals(typeName)) {
			return -1073217536;
		} else if ("music".equals(typeName)) {
			return -1073217535;
		} else if ("document".equals(typeName)) {
			return -1073217534;
		} else if ("video".equals(typeName)) {
			return -1073217533;
		} else if ("app".equals(typeName)) {
			return -1073217528;
		} else if ("other".equals(typeName)) {
			return -1073217519;
		}
		return -1073217520;
	}

	public static String typeName(int typeCode) {
		switch (typeCode) {
		case -1073217536:
			return "image";
		case -1073217535:
			return "music";
		case -1073217534:
			return "document";
		case -1073217533:
			return "video";
		case -1073217528:
			return "app";
		case -1073217519:
			return "other";
		default:
			return "file";
		}
	}

	@Override
	public String toString() {
		return JSON.toJSONString(this);
	}
}
