/*
 * Holds the base contacts content URI that the other URI classes build on.
 */
package com.htc.contacts.uri;

import android.net.Uri;

public final class ContactAuthority
{
  public static final Uri authorityUri = Uri.parse("content://com.android.contacts");
}
