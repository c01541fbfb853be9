package cn.quavilix.contacts.vcard;

/**
 * vCard types. Bit 0 of a type asks for version 3.0, otherwise the type is version 2.1; the upper
 * bits are kept as the export passes them (-1073741823, 0xC0000001) and are not read here.
 */
public class VCardConfig {
	public static final int FLAG_V30 = 1;
	public static final int VCARD_TYPE_V21_GENERIC = 0xC0000000;
	public static final int VCARD_TYPE_V30_GENERIC = VCARD_TYPE_V21_GENERIC | FLAG_V30;

	/** "v30_generic" gives the 3.0 type; any other name, "default" among them, the 2.1 type. */
	public static int getVCardTypeFromString(String name) {
		return "v30_generic".equalsIgnoreCase(name) ? VCARD_TYPE_V30_GENERIC : VCARD_TYPE_V21_GENERIC;
	}

	static boolean isV30(int type) {
		return (type & FLAG_V30) != 0;
	}
}
