/*
 * Empty final class with no members, fields or methods.
 */
package com.htc.htccontactwidgets;

public final class WidgetStub { }
