/*
 * Reads a contact's thumbnail from the contacts provider's thumbnails_asset path and decodes it
 * into a Bitmap. It returns null when the input is invalid, the asset is missing or decoding
 * yields nothing.
 */
package com.htc.photo.thumbnail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads contact thumbnails from the contacts provider's thumbnail assets.
 */
public final class ThumbnailLoader
{
  /**
   * Per-contact URIs come from appending the id, for example contact 42 gives thumbnails_asset/42.
   */
  public static Uri thumbnailAssetUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "thumbnails_asset");
  
  /**
   * 
   * @param contentResolver {@link android.content.ContentResolver}
   * @param contactId Contact's ID.
   * @return Thumbnail bitmap, or null if none could be loaded.
   */
  public static Bitmap loadThumbnail(final ContentResolver contentResolver, long contactId) {
    Bitmap thumbImage = null;
    // A null resolver or a non-positive id such as 0 skips all I/O and returns null.
    if (contentResolver != null && 0 < contactId) {
        Uri assetUri = ContentUris.withAppendedId(thumbnailAssetUri, contactId);
        InputStream is;
        try {
            is = contentResolver.openInputStream(assetUri);
        } catch (FileNotFoundException fnfe) {
          Log.w("PhotoUtils", "loadThumbnail", fnfe);
          is = null;
        }

      if (is != null) {
        // decodeStream returns null for data it cannot decode, and that null is returned as is.
        // The stream is closed afterwards, and a failure to close is only logged.
        thumbImage = BitmapFactory.decodeStream(is);
        try {
          is.close();
        }
        catch (IOException e) {
        	Log.w("PhotoUtils", "loadThumbnail", e);
        }
      }
    }
    return thumbImage;
  }

  
}
