/*
 * Declares an empty public class with no fields or methods.
 */
package cn.quavilix.contacts.vcard;

public class ActualExportThread {}
