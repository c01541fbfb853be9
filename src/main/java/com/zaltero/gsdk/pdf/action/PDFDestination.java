package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/**
 * Destination in pdf document, defining what view-action of document will be
 * showed when href action was triggered
 */
public class PDFDestination {
	// ======================zoom type start
	/**
	 * 
	 * Specify zoom factor.
	 * */
	public static final int ZOOM_FACTOR = 1;
	
	/**
	 * 
	 * Specify fit whole page.
	 * */
	public static final int ZOOM_FITPAGE = 2;
	
	/**
	 * 
	 * Specify fit page width.
	 * */
	public static final int ZOOM_FITWIDTH = 3;
	
	/**
	 * 
	 * Specify fit page height.
	 * */
	public static final int ZOOM_FITHEIGHT = 4;
	
	/**
	 * 
	 * Specify fit specify rect.
	 * */
	public static final int ZOOM_FITRECT = 5;
	
	/**
	 * 
	 * Specify fit content.
	 * */
	public static final int ZOOM_FITCONTENT = 6;
	
	/**
	 * 
	 * Specify fit content width.
	 * */
	public static final int ZOOM_FITCONTENTWIDTH = 7;
	
	/**
	 * 
	 * Specify fit content height.
	 * */
	public static final int ZOOM_FITCONTENTHEIGHT = 8;
	
	// ======================zoom type end

	/**
	 * Constructor
	 * */
	protected PDFDestination() {
	}

	/**
	 * Constructor
	 * */
	protected PDFDestination(int index, int type, float[] params) {
		pageIndex = index;
		zoomMode = type;
		this.params = params;
	}

	/**
	 * Creates a destination after checking the parameters against the zoom mode
	 * */
	public static PDFDestination create(int index, int type, float[] params)
			throws PDFException {
		// Checks the number of params for each zoom mode, for example FITRECT needs 4 values.
		// Unknown modes are accepted without any check.
		switch (type) {
		case ZOOM_FACTOR:
			// FACTOR needs exactly 3 values.
			if (params == null){
				throw new PDFException(-9);
			}
			if (params.length != 3){
				throw new PDFException(-9);
			}
			break;
		case ZOOM_FITHEIGHT:
		case ZOOM_FITWIDTH:
		case ZOOM_FITCONTENTHEIGHT:
		case ZOOM_FITCONTENTWIDTH:
			if (params == null)
				throw new PDFException(-9);
			if (params.length != 1)
				throw new PDFException(-9);
			break;
		case ZOOM_FITRECT:
			if (params == null)
				throw new PDFException(-9);
			if (params.length != 4)
				throw new PDFException(-9);
			break;
		// These modes take no params, so null or an array of any length is stored as given.
		case ZOOM_FITPAGE:
		case ZOOM_FITCONTENT:
			break;
		default:
			break;
		}
		// The array is stored by reference, so later changes made by the caller show through
		// getParams.
		return new PDFDestination(index, type, params);
	}

	/**
	 * Function to get the destination page index
	 * 
	 * @return page index
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Function to get the parameters of the zoom settings for the destination
	 * 
	 * @return parameters list
	 */
	public float[] getParams() {
		// Returns the stored array itself, so changes to it alter this destination.
		return params;
	}

	/**
	 * Function to get the zoom mode of the destination
	 * 
	 * @return zoom mode
	 * 
	 * @see #ZOOM_FACTOR
	 * @see #ZOOM_FITPAGE
	 * @see #ZOOM_FITWIDTH
	 * @see #ZOOM_FITHEIGHT
	 * @see #ZOOM_FITRECT
	 * @see #ZOOM_FITCONTENT
	 * @see #ZOOM_FITCONTENTWIDTH
	 * @see #ZOOM_FITCONTENTHEIGHT
	 * */
	public int getZoomMode() {
		return zoomMode;
	}

	/**
	 * Function to set the destination index for the destination
	 * 
	 * @param index
	 *            Destination index
	 */
	public void setPageIndex(int index) {
		this.pageIndex = index;
	}

	/**
	 * Function to set the parameters of the zoom settings for the destination
	 * 
	 * @param params
	 *            parameters list
	 * <p>Note:if zoom mode is {@link PDFDestination#ZOOM_FITCONTENT},{@link PDFDestination#ZOOM_FITPAGE},then params can be set to null
	 * */
	public void setParams(float[] params) throws PDFException {
		// Checks against the current zoomMode, so setZoomMode must be called before setParams when
		// both change.
		switch (zoomMode) {
		case ZOOM_FACTOR:
			if (params == null){
				throw new PDFException(-9);
			}
			if (params.length != 3){
				throw new PDFException(-9);
			}
			break;
		case ZOOM_FITHEIGHT:
		case ZOOM_FITWIDTH:
		case ZOOM_FITCONTENTHEIGHT:
		case ZOOM_FITCONTENTWIDTH:
			if (params == null)
				throw new PDFException(-9);
			if (params.length != 1)
				throw new PDFException(-9);
			break;
		case ZOOM_FITRECT:
			if (params == null)
				throw new PDFException(-9);
			if (params.length != 4)
				throw new PDFException(-9);
			break;
		case ZOOM_FITPAGE:
		case ZOOM_FITCONTENT:
			break;
		default:
			break;
		}
		this.params = params;
	}

	/**
	 * Function to set zoom mode for the destination
	 * 
	 * @param type
	 *            Zoom mode
	 * 
	 * @see #ZOOM_FACTOR
	 * @see #ZOOM_FITPAGE
	 * @see #ZOOM_FITWIDTH
	 * @see #ZOOM_FITHEIGHT
	 * @see #ZOOM_FITRECT
	 * @see #ZOOM_FITCONTENT
	 * @see #ZOOM_FITCONTENTWIDTH
	 * @see #ZOOM_FITCONTENTHEIGHT
	 * */
	public void setZoomMode(int type) {
		// Does not check the existing params against the new mode, so the stored params may not
		// fit it.
		zoomMode = type;
	}

	private int pageIndex;
	private int zoomMode ;

	/**
	 * parameters for different zoom mode: {@link #zoomMode }
	 * <p>
	 * ZOOM_FACTOR: 3 values
	 * <p>
	 * ZOOM_FITWIDTH, ZOOM_FITHEIGHT, ZOOM_FITCONTENTWIDTH, ZOOM_FITCONTENTHEIGHT: 1 value
	 * <p>
	 * ZOOM_FITRECT: 4 values
	 * */
	private float[] params; 
}
