package com.solrovex.addons.all.pe.glgl;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * DownloadService and the tests both resolve saved files through this class.
 */
public class FileUtil {

    /**
     * The file of that name in the public Downloads folder.
     */
    public static File getFile(Context context, String fileName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
    }
}
