package cn.quavilix.contacts.vcard;

import android.accounts.Account;
import android.content.ContentValues;

import java.util.ArrayList;

/**
 * One contact read from a vCard: its account, its data rows (each with its MIMETYPE, without the
 * raw contact id) and the titles of its groups.
 */
public class VCardEntry {
	public final Account account;
	public final ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
	public final ArrayList<String> groups = new ArrayList<String>();

	VCardEntry(Account account) {
		this.account = account;
	}
}
