package cn.quavilix.contacts.vcard;

import java.util.List;
import java.util.Map;

/**
 * Receives what a VCardParser reads, one vCard and one property at a time.
 */
public interface VCardInterpreter {
	void startEntry();

	void endEntry();

	/**
	 * One property line, unfolded. The name is in upper case without its group; the parameters are
	 * keyed in upper case, a bare 2.1 parameter such as "CELL" counting as a TYPE; the value is still
	 * encoded, one char per byte (ISO-8859-1), to be decoded with the parameters' ENCODING and CHARSET.
	 */
	void property(String name, Map<String, List<String>> params, String rawValue);
}
