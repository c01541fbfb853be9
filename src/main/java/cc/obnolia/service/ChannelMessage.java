/*
 * Plain mutable holder pairing a message type and index with its text.
 */
package cc.obnolia.service;

public final class ChannelMessage {
	public int type;
	public int index;
	public String text;
}
