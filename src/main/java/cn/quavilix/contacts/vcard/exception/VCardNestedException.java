package cn.quavilix.contacts.vcard.exception;

/**
 * A vCard that holds another vCard inside it.
 */
public class VCardNestedException extends VCardNotSupportedException {
	private static final long serialVersionUID = 1L;

	public VCardNestedException(String message) {
		super(message);
	}
}
