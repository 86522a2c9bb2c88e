/*
 * Declares a public class with no fields or methods.
 */
package com.htc.htccontactwidgets.util;

public class ContactDataCreator {
}
