package com.zaltero.gsdk.pdf;

/**
 * Class is to deliver color render option in <code>RenderContext</code>.
 * 
 * @remark Render option can be set to <code>RenderContext</code> object using method <code>RenderContext::setOption</code>.
 */
public class RenderColorOption extends RenderOption {
	/** @brief Use normal render. */
	public static final int COLORMODE_NORMAL = 0x00;
	/** @brief Use gray-scale render. */
	public static final int COLORMODE_GRAY = 0x01;
	/** @brief Use two color render. */
	public static final int COLORMODE_TWOCOLOR = 0x02;

	/** @brief Color mode of render, it can be one of values: <ul><li>COLORMODE_NORMAL</li><li>COLORMODE_GRAY</li><li>COLORMODE_TWOCOLOR</li></ul> */
	public int colorMode = COLORMODE_NORMAL;
	/** @brief Foreground color in COLORMODE_TWOCOLOR mode. */
	public int foreColor = 0;
	/** @brief Background color in COLORMODE_TWOCOLOR mode. */
	public int backColor = 0;

	/**
	 * Constructor of <code>RenderColorOption</code> class. 
	 */
	public RenderColorOption() {

	}

	/**
	 * RenderContext.setOption receives this type separately from the object, so the two should
	 * agree.
	 */
	@Override
	public int getType() {
		// RENDER_COLOR (1) identifies this class as the color option type.
		return RENDER_COLOR;
	}

}
