/*
 * Reads and writes files in the app's folder on external storage. The folder path is copied from
 * Common.sdcardPath into SDPATH when the class is first loaded.
 */
package com.pp4.www.worldshare.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用在SD卡上的文件夹（Common.sdcardPath）的读写
 */
public class FileUtils {
    public static String SDPATH = Common.sdcardPath;

    /**
     * SD卡文件夹下的文件或目录是否存在
     */
    public static boolean isFileExist(String fileName) {
        // The name is appended to SDPATH by plain string concatenation, so any path separator must
        // come from SDPATH or from the name.
        return new File(SDPATH + fileName).exists();
    }

    /**
     * 在SD卡文件夹下创建目录
     */
    public static File createSDDir(String dirName) throws IOException {
        File dir = new File(SDPATH + dirName);
        // An existing directory is returned as it is, and createSDDir("") creates SDPATH itself.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }

    /**
     * 将位图保存为 SDPATH/picName.jpg
     */
    public static void saveBitmap(Bitmap bitmap, String picName) {
        try {
            createSDDir("");
            FileOutputStream out = new FileOutputStream(new File(SDPATH, picName + ".jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
