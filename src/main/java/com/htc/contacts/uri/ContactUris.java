/*
 * Exposes contact URIs: the standard contacts URI, plus two built by appending path segments to
 * the authority or the contacts URI.
 */
package com.htc.contacts.uri;

import android.net.Uri;
import android.provider.ContactsContract;

public class ContactUris
{
  public static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;

  public static final Uri simpleListUri = Uri.withAppendedPath(
      ContactAuthority.authorityUri, "contacts/simple/list");

  public static Uri favoriteUri = Uri.withAppendedPath(
      ContactsContract.Contacts.CONTENT_URI, "favorite");
}
