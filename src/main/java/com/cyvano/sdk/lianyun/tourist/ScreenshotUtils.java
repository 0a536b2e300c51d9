/*
 * Writes a bitmap as a PNG file under the app's external pictures folder and confirms with a
 * Toast. The caller passes the bitmap; the static mBitmap field is not read here.
 */
package com.cyvano.sdk.lianyun.tourist;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.cyvano.sdk.common.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves the last screenshot (mBitmap) as a PNG in the app's pictures folder.
 */
public class ScreenshotUtils {
    /**
     * Shared across the process; this class never writes or reads it itself.
     */
    public static Bitmap mBitmap;

    /** Returns the saved file, or null. */
    public static File saveImageUsingFile(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            LogUtil.e("saveImageUsingFile: no screenshot");
            return null;
        }
        // The millisecond timestamp in the name keeps saves in separate files, for example
        // "screenshot_1700000000000.png".
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            LogUtil.e("saveImageUsingFile fail: " + e.getMessage());
            // On a write error no Toast is shown and null is returned, the same as for a null
            // bitmap.
            return null;
        }
        Toast.makeText(context, "Saved to " + file.getPath(), Toast.LENGTH_SHORT).show();
        return file;
    }
}
