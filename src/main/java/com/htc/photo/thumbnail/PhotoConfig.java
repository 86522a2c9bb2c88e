/*
 * Holds a JPEG quality setting of 90 and a debug flag.
 */
package com.htc.photo.thumbnail;

import com.htc.hdk.base.flags.BuildFlags;

public class PhotoConfig
{
  private static final boolean debug = BuildFlags.debugFlag;
  public static int jpegQuality = 90;
}
