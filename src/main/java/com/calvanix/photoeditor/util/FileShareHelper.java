package com.calvanix.photoeditor.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * content:// URIs for the app's files, served by the FileProvider the manifest declares (its
 * paths are in res/xml/file_paths.xml), so other apps can read what is shared with them.
 */
public final class FileShareHelper {

    private FileShareHelper() {
    }

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public static Uri getShareUri(Context context, File file) {
        return FileProvider.getUriForFile(context, getAuthority(context), file);
    }
}
