package cn.quavilix.contacts.vcard;

/**
 * Receives each contact that a VCardEntryConstructor has read.
 */
public interface VCardEntryHandler {
	void onEntryCreated(VCardEntry entry);
}
