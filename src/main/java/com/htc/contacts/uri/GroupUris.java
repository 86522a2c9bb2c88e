/*
 * Builds group-related content URIs by appending one fixed path segment each to the shared
 * contacts authority URI. The group-existence check service queries nameListUri to look up a group
 * by title.
 */
package com.htc.contacts.uri;

import android.net.Uri;

public class GroupUris
{

  public static final Uri rawGroupsUri = Uri.withAppendedPath(
      ContactAuthority.authorityUri, "groups_raw");

  public static final Uri deviceGroupsUri = Uri.withAppendedPath(
      ContactAuthority.authorityUri, "groups_device");


  public static final Uri memberGroupsUri = Uri.withAppendedPath(
      ContactAuthority.authorityUri, "groups_member");

  public static final Uri nameSummaryUri = Uri.withAppendedPath(
      ContactAuthority.authorityUri, "groups_name_summary");

  public static final Uri nameListUri = Uri.withAppendedPath(
      ContactAuthority.authorityUri, "groups_name_list");
}
