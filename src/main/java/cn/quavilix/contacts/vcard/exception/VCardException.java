package cn.quavilix.contacts.vcard.exception;

/**
 * A vCard that cannot be read.
 */
public class VCardException extends Exception {
	private static final long serialVersionUID = 1L;

	public VCardException(String message) {
		super(message);
	}
}
