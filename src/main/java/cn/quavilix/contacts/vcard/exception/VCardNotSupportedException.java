package cn.quavilix.contacts.vcard.exception;

/**
 * A vCard that is well formed but uses something this reader does not handle.
 */
public class VCardNotSupportedException extends VCardException {
	private static final long serialVersionUID = 1L;

	public VCardNotSupportedException(String message) {
		super(message);
	}
}
