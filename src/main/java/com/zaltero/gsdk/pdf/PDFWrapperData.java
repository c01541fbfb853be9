package com.zaltero.gsdk.pdf;

/**
 * Class object is to get Wrapper data information from PDF document. 
 */
public class PDFWrapperData {
	/**
	 * All fields start at 0 or null, and the fields are public, so an instance stays in that state
	 * until something assigns them.
	 */
	public PDFWrapperData() {

	}

	/**
	 * Retrieve wrapper data version.
	 * 
	 * @return Wrapper data version.
	 */
	public int getVersion() {
		// Returns 0 when no version was assigned.
		return mVersion;
	}

	/**
	 * Get the type of wrapper data.
	 * 
	 * @return Wrapper data type.
	 */
	public String getType() {
		// This getter and the other String getters return null when the field was never assigned.
		return mType;
	}

	/**
	 * Get the application ID.
	 * 
	 * @return Application ID.
	 */
	public String getAppID() {
		return mAppID;
	}

	/**
	 * Get the URL.
	 * 
	 * @return URL.
	 */
	public String getURL() {
		// Named getURL but returns the field mURI.
		return mURI;
	}

	/**
	 * Get the description.
	 * 
	 * @return Description.
	 */
	public String getDescription() {
		return mDescription;
	}

	/**
	 * Public fields, so callers can bypass the getters and read or overwrite them directly.
	 */
	public int mVersion = 0;
	public String mType = null;
	public String mAppID = null;
	public String mURI = null;
	public String mDescription = null;
}
