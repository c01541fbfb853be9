/*
 * Creates or replaces one contact in the Android contacts provider and answers "1" on success or
 * "-1" on failure. doPost copies the request parameters into instance fields, and newContact()
 * reads those fields to build a single batch: a raw contact insert, then data rows for name,
 * phones, emails, IMs, organization, note, address and photo. Each data row points at the raw
 * contact through back-reference index 0. When an id is sent, the update is done as
 * create-then-delete: the new raw contact is written, the old photo is copied over if no icon was
 * uploaded, and the old raw contact is deleted. Group membership is added only after the batch
 * succeeds.
 */
package cn.quavilix.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 更新或增加联系人
 * 
 */
public class ContactNew extends BaseServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Request fields are stored on the servlet instance, so requests to the same instance are
	 * handled one at a time to keep the values consistent between parsing and newContact().
	 */
	@Override
	public synchronized void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setCharacterEncoding("utf-8");
		resp.setContentType("applicatioin/json;charset=utf-8");
		resp.setStatus(HttpServletResponse.SC_OK);
		// Every answer is a bare "1" or "-1" written to this writer, whatever the content type
		// says.
		PrintWriter out = resp.getWriter();
		Log.d("contacts",
				"---------ContactNew_OR_Update-------------");

		// An empty or missing name ends the request with "-1" before any other parameter is read.
		name = req.getParameter("name");
		Log.d("contacts", "name=" + name);

		if (TextUtils.isEmpty(name)) {
			out.print("-1");
			out.flush();

		} else {
			icon_file = req.getParameter("icon_file");
			Log.d("contacts", "icon_file=" + icon_file);
			star = req.getParameter("star");
			Log.d("contacts", "star=" + star);
			// getParameter gives only the first value of a repeated parameter, while
			// getParameterValues gives all of them, or null when the parameter is absent.
			// newContact uses the array when it is non-empty and the single value otherwise.
			phone = req.getParameter("phone");
			phonetype = req.getParameter("phonetype");
			phones = req.getParameterValues("phone");
			phonetypes = req.getParameterValues("phonetype");
			Log.d("contacts", "phone=" + phone + ",phonetype="
					+ phonetype);
			Log.d("contacts", "phones=" + phones + ",phonetypes="
					+ phonetypes);
			email = req.getParameter("email");
			emailtype = req.getParameter("emailtype");
			emails = req.getParameterValues("email");
			emailtypes = req.getParameterValues("emailtype");
			Log.d("contacts", "email=" + email + ",emailtype="
					+ emailtype);
			Log.d("contacts", "emails=" + emails + ",emailtypes="
					+ emailtypes);

			im = req.getParameter("im");
			imtype = req.getParameter("imtype");
			ims = req.getParameterValues("im");
			imtypes = req.getParameterValues("imtype");
			Log.d("contacts", "im=" + im + ",imtype=" + imtype);
			Log.d("contacts", "ims=" + ims + ",imtypes=" + imtypes);

			company = req.getParameter("company");
			title = req.getParameter("title");
			Log.d("contacts", "company=" + company + ",title="
					+ title);
			groupname = req.getParameter("groupname");
			groupnames = req.getParameterValues("groupname");
			Log.d("contacts", "groupname" + groupname);
			Log.d("contacts", "groupnames=" + groupnames);
			note = req.getParameter("note");
			Log.d("contacts", "note = " + note);

			street = req.getParameter("street");
			postalCode = req.getParameter("postalCode");
			Log.d("contacts", "street=" + street + ",postalCode="
					+ postalCode);

			// A phone is required as well. Because phone is the first value of the repeated
			// parameter, this rejects a request whose first phone is empty even if later ones are
			// set.
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
				Log.e("EX", "name_or_phone is null");
				out.print("-1");
			} else {

				// 主要分为两个部分，更新和NEW
				String c_id = req.getParameter("id");
				Log.d("contacts", "c_id=" + c_id);
				// No id means a plain create. Any id means an update, done by creating a new raw
				// contact and then deleting the old one.
				if (TextUtils.isEmpty(c_id)) {
					Log.d("contacts",
							"---------Contact_New-------------");
					String result = newContact();
					// newContact returns "-1" when the batch fails, otherwise the new raw contact
					// id as text.
					if ("-1".equalsIgnoreCase(result)) {
						out.print("-1");
					} else {
						out.print("1");

					}
				} else {
					Log.d("contacts",
							"---------Contact_Update-------------icon_file="
									+ icon_file);
					// 更新联系人，首先是NEW
					// 然后是DEL
					String result_new_raw_id = newContact();
					if ("-1".equalsIgnoreCase(result_new_raw_id)) {
						out.print("-1");
					} else {
						out.print("1");
						/* 没有上传新头像时，获取老联系人的头像并拷贝 */
						if (TextUtils.isEmpty(icon_file)) {
							// Runs only when the request brought no new icon. A failed copy is
							// logged and does not stop the old contact from being deleted below.
							// The copy must come before the delete because it reads the old raw
							// contact's photo row.
							try {
								copyIcon(c_id, result_new_raw_id);
							} catch (Exception e) {
								Log.e("contacts",
										"copyIcon(c_id,result_new_raw_id),e="
												+ e);
								e.printStackTrace();
							}
						}

						// Parsing c_id to an int means only a number reaches the IN selection
						// built below, instead of the raw parameter text.
						int update_raw_contact_id = Integer.parseInt(c_id);
						// 移除老联系人
						int delCount = resolver.delete(
								ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts._ID
										+ " in (" + update_raw_contact_id + ")",
								null);
						Log.d("contacts",
								"this delete old_contact, the count = "
										+ delCount);
					}

				}
			}
		}

	}

	/**
	 * 复制头像，指的是旧contactid=>新contactid
	 */
	private void copyIcon(String cId, String resultNewRawId) {
		// Both ids must be non-empty, otherwise nothing happens. The query returns the old raw
		// contact's photo data rows. Only the first row's blob is read and inserted as a new photo
		// row owned by the new raw contact.
		if (!TextUtils.isEmpty(cId) && !TextUtils.isEmpty(resultNewRawId)) {
			Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI,
					new String[] { ContactsContract.Data._ID,
							ContactsContract.CommonDataKinds.Photo.PHOTO },
					"raw_contact_id=? AND " + ContactsContract.Data.MIMETYPE + "='"
							+ ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
					new String[] { String.valueOf(cId) }, null);
			Log.d("contacts", "getIconStream,c.getCount() ="
					+ c.getCount());
			if (c != null && c.getCount() >= 1) {
				if (c.moveToFirst()) {
					// Column 1 is PHOTO, following the projection order _ID, PHOTO.
					byte[] bb = c.getBlob(1);
					ContentValues values = new ContentValues();
					values.put(android.provider.ContactsContract.CommonDataKinds.Photo.PHOTO, bb);
					// Phone.RAW_CONTACT_ID and StructuredName.MIMETYPE are the shared Data column
					// names raw_contact_id and mimetype, so this row is still stored as a Photo
					// row.
					values.put(android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
							resultNewRawId);
					values.put(android.provider.ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,
							android.provider.ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
					Log.d("contacts", "getIconStream,bb=" + bb
							+ ",resolver=" + resolver + ",values=" + values);

					// 为新联系人添加照片
					Uri iconupdate = resolver.insert(
							ContactsContract.Data.CONTENT_URI, values);

					Log.d("contacts", "iconupdate=" + iconupdate
							+ ",resultNewRawId=" + resultNewRawId + ",cId="
							+ cId);
				}
			}
			// The cursor is closed whether or not a photo row was found.
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Per-request values written by doPost and read by newContact. Singular fields hold the first
	 * value of a parameter; array fields hold all of its values, or null when the parameter is
	 * absent.
	 */
	public String name;
	public String icon_file;
	public String star;
	public String phone;
	public String phonetype;
	public String[] phones;
	public String[] phonetypes;

	public String email;
	public String emailtype;
	public String[] emails;
	public String[] emailtypes;

	public String im;
	public String imtype;
	public String[] ims;
	public String[] imtypes;

	public String company;
	public String title;
	public String groupname;
	public String[] groupnames;
	public String note;

	public String street;
	public String postalCode;

	/**
	 * Returns the new raw contact id as a string, or "-1" when applyBatch throws. Groups are added
	 * only after that id is known.
	 */
	public String newContact() {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// Operation 0 inserts the raw contact with no account and aggregation disabled, so it is
		// not merged with other raw contacts. Every later row takes its RAW_CONTACT_ID from this
		// insert through withValueBackReference(..., 0). STARRED receives the star string
		// unchanged.
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.withValue(
						ContactsContract.RawContacts.AGGREGATION_MODE,
						ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED)
				.withValue(ContactsContract.RawContacts.STARRED, star).build());
		Log.d("contacts", "new_star=" + star);
		
		// The whole name goes into GIVEN_NAME, and FAMILY_NAME is set to "".
		ops.add(ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						0)
				.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
						name)
				.withValue(
						ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
						"").build());
		Log.d("contacts", "new_name=" + name);

		// With no phone array, one phone row is still always added. An empty number is stored as
		// "" and an empty type as TYPE_WORK.
		if (phones == null || phones.length == 0) {
			String phone_value = phone;
			if (TextUtils.isEmpty(phone)) {
				phone_value = "";
			}
			String phone_type = phonetype;
			if (TextUtils.isEmpty(phonetype)) {
				phone_type = String
						.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
			}
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
							0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.Phone.TYPE,
							phone_type)
					.withValue(
							ContactsContract.CommonDataKinds.Phone.NUMBER,
							phone_value).build());
			Log.d("contacts", "-----one_phone---------");
			Log.d("contacts", "new_phone_value=" + phone_value);
			Log.d("contacts", "new_phonetype_value=" + phone_type);
		} else {
			Log.d("contacts", "-----many_phone---------");
			// A missing or empty phonetype entry falls back to TYPE_WORK.
			for (int i = 0; i < phones.length; i++) {
				// Types are paired with numbers by position. For example, phones [a, b, c] with
				// phonetypes [x, ""] give a the type x, while b (empty entry) and c (no entry) get
				// TYPE_WORK.
				String phone_type = (phonetypes != null && i < phonetypes.length
						&& !TextUtils.isEmpty(phonetypes[i])) ? phonetypes[i]
						: String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
								0)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.TYPE,
								phone_type)
						.withValue(
								ContactsContract.CommonDataKinds.Phone.NUMBER,
								phones[i]).build());
				Log.d("contacts", "new_phone_value=" + phones[i]);
				Log.d("contacts", "new_phonetype_value="
						+ phone_type);
			}
		}

		// Same rule as phones: one email row is always added, with "" as the address and TYPE_WORK
		// as the type when nothing is sent.
		if (emails == null || emails.length == 0) {
			String email_value = email;
			if (TextUtils.isEmpty(email)) {
				email_value = "";
			}
			String email_type = emailtype;
			if (TextUtils.isEmpty(emailtype)) {
				email_type = String
						.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_WORK);
			}
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
							0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.Email.ADDRESS,
							email_value)
					.withValue(
							ContactsContract.CommonDataKinds.Email.TYPE,
							email_type).build());
			Log.d("contacts", "-----one_email---------");
			Log.d("contacts", "new_email_value=" + email_value);
			Log.d("contacts", "new_emailtype_value=" + email_type);
		} else {
			Log.d("contacts", "-----many_email---------");
			// A missing or empty emailtype entry falls back to TYPE_WORK.
			for (int i = 0; i < emails.length; i++) {
				// Types pair with addresses by index, exactly as in the phone loop.
				String email_type = (emailtypes != null && i < emailtypes.length
						&& !TextUtils.isEmpty(emailtypes[i])) ? emailtypes[i]
						: String.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_WORK);
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
								0)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Email.ADDRESS,
								emails[i])
						.withValue(
								ContactsContract.CommonDataKinds.Email.TYPE,
								email_type).build());
				Log.d("contacts", "new_email_value=" + emails[i]);
				Log.d("contacts", "new_emailtype_value="
						+ email_type);
			}
		}

		// One IM row is always added. The handle goes into Im.DATA, and the protocol defaults to
		// PROTOCOL_QQ when imtype is empty.
		if (ims == null || ims.length == 0) {
			String im_value = im;
			if (TextUtils.isEmpty(im)) {
				im_value = "";
			}
			String im_type = imtype;
			if (TextUtils.isEmpty(imtype)) {
				im_type = String
						.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ);
			}
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID,
							0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.Im.PROTOCOL,
							im_type)
					.withValue(ContactsContract.CommonDataKinds.Im.DATA, im_value)
					.build());

			Log.d("contacts", "-----one_im---------");
			Log.d("contacts", "new_im_value=" + im_value);
			Log.d("contacts", "new_imtype_value=" + im_type);

		} else {
			Log.d("contacts", "-----many_im---------");
			// A missing or empty imtype entry falls back to PROTOCOL_QQ.
			for (int i = 0; i < ims.length; i++) {
				String im_type = (imtypes != null && i < imtypes.length
						&& !TextUtils.isEmpty(imtypes[i])) ? imtypes[i]
						: String.valueOf(ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ);
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.Im.RAW_CONTACT_ID,
								0)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE)
						.withValue(
								ContactsContract.CommonDataKinds.Im.PROTOCOL,
								im_type)
						.withValue(ContactsContract.CommonDataKinds.Im.DATA,
								ims[i]).build());
				Log.d("contacts", "new_im_value=" + ims[i]);
				Log.d("contacts", "new_imtype_value=" + im_type);
			}
		}

		// An organization row is added only if company or title is non-empty. Its type is fixed to
		// TYPE_WORK, and the other field is stored as received.
		if (TextUtils.isEmpty(company) && TextUtils.isEmpty(title)) {
			Log.d("contacts", "organization nothing have to be save");
		} else {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
							0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.Organization.TYPE,
							ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
					.withValue(
							ContactsContract.CommonDataKinds.Organization.COMPANY,
							company).withValue(
							ContactsContract.CommonDataKinds.Organization.TITLE,
							title).build());
			Log.d("contacts", "new_company=" + company);
			Log.d("contacts", "new_title=" + title);
		}
		// 备忘录，为空时塞入一个空的备忘录
		if (TextUtils.isEmpty(note)) {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID,
							0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.Note.NOTE,
							"").build());
			Log.d("contacts", "new_note=");
		} else {
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID,
							0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.Note.NOTE,
							note).build());
			Log.d("contacts", "new_note=" + note);
		}

		// Address
		if (TextUtils.isEmpty(street) && TextUtils.isEmpty(postalCode)) {
			Log.d("contacts", "address nothing have to be save");
		} else {
			// An address row is added only if street or postalCode is present. CITY and REGION are
			// always "" and the type is TYPE_WORK.
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID,
							0)
					.withValue(
							ContactsContract.Data.MIMETYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.STREET,
							street)
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.CITY,
							"")
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.REGION,
							"")
					.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
							postalCode)
					.build());
			Log.d("contacts", "new_street=" + street);
			Log.d("contacts", "new_postalCode=" + postalCode);
		}
		// 图片
		if (!TextUtils.isEmpty(icon_file)) {
			// icon_file is a path relative to SDCARD_BASE_DIR.
			String tempfileName = SDCARD_BASE_DIR + "/"
					+ icon_file;
			try {
				Log.d("contacts", "icon = " + tempfileName);
				// The check compares canonical paths, so a name such as "../x.png" that resolves
				// outside the base directory is rejected before any file is read.
				if (!isInsideBaseDir(SDCARD_BASE_DIR + "/", tempfileName)) {
					throw new IOException("icon_file is outside the base directory");
				}
				byte[] buffIcon = getCompressedBytesFromFile(tempfileName);
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValueBackReference(
								ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID,
								0)
						.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO,
								buffIcon).build());
				Log.d("contacts", "new_icon=" + icon_file);
			} catch (IOException e) {
				// Any IOException, from the path check or the file read, drops only the photo row.
				// The rest of the batch is still applied.
				Log.e("contacts", "getBytesFromFile" + e + icon_file);
			}
		} else {
			Log.d("contacts", "new_icon =here is not upload Icon");
		}

		long new_conatct_Id;
		try {
			// applyBatch runs the operations in list order. results[0] belongs to the raw contact
			// insert, and ContentUris.parseId takes the trailing id from its URI.
			ContentProviderResult[] results = resolver.applyBatch(
					ContactsContract.AUTHORITY, ops);
			Log.d("contacts", "new_Contact_Finish, uri="
					+ results[0].uri);
			new_conatct_Id = ContentUris.parseId(results[0].uri);

			if (results == null) {
				return "-1";
			}
		} catch (RemoteException e) {
			Log.e("contacts", "exception  ,applyBatch(...) " + e);
			return "-1";
		} catch (OperationApplicationException e) {
			Log.e("contacts", "exception  ,applyBatch(...) " + e);
			return "-1";
		}

		// The single groupname is used only when no groupname array was captured. Empty names in
		// the array are skipped, and each group is added by its own call with the raw contact id
		// as text.
		if (groupnames == null || groupnames.length == 0) {
			if (!TextUtils.isEmpty(groupname)) {
				addContactToGroup(String.valueOf(new_conatct_Id), groupname);
				Log.d("contacts", "-----one_group---------");
				Log.d("contacts", "new_group： rawContactID="
						+ new_conatct_Id + ",groupname=" + groupname);
			}
		} else {
			Log.d("contacts", "-----many_group---------");
			for (int i = 0; i < groupnames.length; i++) {
				if (!TextUtils.isEmpty(groupnames[i])) {
					addContactToGroup(String.valueOf(new_conatct_Id),
							groupnames[i]);
					Log.d("contacts", "new_group： rawContactID="
							+ new_conatct_Id + ",groupname=" + groupnames[i]);
				}
			}
		}

		// doPost treats any value other than "-1" as success. In the update path it also passes
		// this value to copyIcon.
		return String.valueOf(new_conatct_Id);
	}

	private static boolean isInsideBaseDir(String baseDir, String path)
			throws IOException {
		// getCanonicalPath resolves "." and ".." segments and symbolic links, so both paths are
		// compared in their final form.
		String basePath = new File(baseDir).getCanonicalPath();
		String targetPath = new File(path).getCanonicalPath();
		// The trailing separator stops a sibling with a shared prefix from matching. With base
		// "/sd/app", the target "/sd/app2/x" fails the prefix "/sd/app/". The base directory
		// itself also fails.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	/**
	 * GET requests are handled exactly like POST.
	 */
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		doPost(req, resp);
	}
}
