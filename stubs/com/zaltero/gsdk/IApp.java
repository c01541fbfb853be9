package com.zaltero.gsdk;

/**
 * Stand-in for the PDF SDK's application-handler interface, which the SDK's Java sources name
 * (PDFLibrary.setAppHandler) but do not hold. No member of it is called by this app.
 */
public interface IApp {
}
