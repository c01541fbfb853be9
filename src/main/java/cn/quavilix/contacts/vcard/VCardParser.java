package cn.quavilix.contacts.vcard;

import cn.quavilix.contacts.vcard.exception.VCardException;
import cn.quavilix.contacts.vcard.exception.VCardNestedException;
import cn.quavilix.contacts.vcard.exception.VCardVersionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the vCards of one version from a stream and hands each property to an interpreter. A line
 * that starts with a space or tab continues the line before it; a quoted-printable value that ends
 * with "=" continues on the next line. A VERSION line of another version throws
 * VCardVersionException, a vCard inside a vCard VCardNestedException.
 */
public abstract class VCardParser {
	private final String mVersion;
	private volatile boolean mCanceled;

	VCardParser(String version) {
		mVersion = version;
	}

	public void cancel() {
		mCanceled = true;
	}

	public void parse(InputStream is, VCardInterpreter interpreter) throws IOException, VCardException {
		// one char per byte, so that each value can be decoded with its own charset later
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
		boolean inEntry = false;
		String line = reader.readLine();
		while (line != null && !mCanceled) {
			String next = reader.readLine();
			while (next != null && (next.startsWith(" ") || next.startsWith("\t") || isSoftBreak(line))) {
				if (isSoftBreak(line)) {
					line = line + "\r\n" + next;
				} else {
					// 2.1 folds before a blank that belongs to the value, 3.0 adds the blank
					line = line + ("2.1".equals(mVersion) ? next : next.substring(1));
				}
				next = reader.readLine();
			}
			if (line.trim().length() > 0) {
				inEntry = readLine(line, inEntry, interpreter);
			}
			line = next;
		}
		if (inEntry && !mCanceled) {
			throw new VCardException("vCard without END:VCARD");
		}
	}

	private static boolean isSoftBreak(String line) {
		int colon = line.indexOf(':');
		return colon > 0 && line.endsWith("=")
				&& line.substring(0, colon).toUpperCase(Locale.US).contains("QUOTED-PRINTABLE");
	}

	/** Returns whether a vCard is open after the line. */
	private boolean readLine(String line, boolean inEntry, VCardInterpreter interpreter) throws VCardException {
		int colon = line.indexOf(':');
		if (colon < 0) {
			throw new VCardException("Line without a value: " + line);
		}
		String[] head = line.substring(0, colon).split(";");
		String name = head[0].substring(head[0].lastIndexOf('.') + 1).trim().toUpperCase(Locale.US);
		String value = line.substring(colon + 1);
		if ("BEGIN".equals(name) && "VCARD".equalsIgnoreCase(value.trim())) {
			if (inEntry) {
				throw new VCardNestedException("vCard inside a vCard");
			}
			interpreter.startEntry();
			return true;
		}
		if (!inEntry) {
			throw new VCardException("Expected BEGIN:VCARD, found: " + line);
		}
		if ("END".equals(name)) {
			interpreter.endEntry();
			return false;
		}
		if ("VERSION".equals(name) && !mVersion.equals(value.trim())) {
			throw new VCardVersionException("Not a vCard " + mVersion + ": " + value);
		}
		Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
		for (int i = 1; i < head.length; i++) {
			String param = head[i].trim();
			int eq = param.indexOf('=');
			String key = eq >= 0 ? param.substring(0, eq).trim().toUpperCase(Locale.US)
					: param.equalsIgnoreCase("QUOTED-PRINTABLE") || param.equalsIgnoreCase("BASE64") ? "ENCODING" : "TYPE";
			if (!params.containsKey(key)) {
				params.put(key, new ArrayList<String>());
			}
			for (String v : param.substring(eq + 1).split(",")) {
				params.get(key).add(v.replace("\"", "").trim());
			}
		}
		interpreter.property(name, params, value);
		return true;
	}
}
