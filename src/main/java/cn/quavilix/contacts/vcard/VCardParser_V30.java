package cn.quavilix.contacts.vcard;

/**
 * Reads vCard 3.0.
 */
public class VCardParser_V30 extends VCardParser {
	public VCardParser_V30(int vcardType) {
		super("3.0");
	}
}
