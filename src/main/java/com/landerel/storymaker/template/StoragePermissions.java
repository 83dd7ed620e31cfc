/*
 * Holds the external storage read and write permission names in one array.
 */
package com.landerel.storymaker.template;

import android.Manifest;

public class StoragePermissions {

    public final static String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
}
