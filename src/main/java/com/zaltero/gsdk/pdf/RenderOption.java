package com.zaltero.gsdk.pdf;

/**
 * Class is to deliver render option in <code>RenderContext</code>.
 * 
 * @remark Render option can be set to <code>RenderContext</code> object using method <code>RenderContext::setOption</code>.
 */
public abstract class RenderOption {
	/**
	 * Constructor of <code>RenderOption</code> class. 
	 */
	public RenderOption() {
	}

	/**
	 * Get the type information of the render option object.
	 * 
	 * @return The type of render option.
	 * @see #RENDER_COLOR  The color render option type.
	 */
	public abstract int getType();

	/** @brief The color render option type. */
	public static final int RENDER_COLOR = 1; // RenderColorOption
}
