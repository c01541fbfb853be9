package cn.quavilix.contacts.vcard;

/**
 * Reads vCard 2.1.
 */
public class VCardParser_V21 extends VCardParser {
	public VCardParser_V21(int vcardType) {
		super("2.1");
	}
}
