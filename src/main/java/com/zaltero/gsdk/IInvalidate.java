package com.zaltero.gsdk;

import android.graphics.RectF;

/**
 * @ingroup callback
 * @brief Callback interface for refresh.
 */
public abstract class IInvalidate {
	/**
	 * Client data is held here; invalidateRect receives client data as its first argument.
	 */
	public Object mClientData = null;

	/**
	 * @brief  Callback of invalidate rectangle
	 * @param  clientData : Client data
	 * @param  pageIndex : Page index
	 * @param  rect : Rectangle
	 */
	public abstract void invalidateRect(Object clientData, int pageIndex, RectF rect);
}
