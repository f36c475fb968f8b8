package com.peltevo.dc.base.log;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

/**
 * 文件工具
 */
public class FileUtils {
    /**
     * 获取文件，如果目录不存在则先创建目录，如果参数为空，返回null
     *
     * @param directoryPath 目录
     * @param fileName 文件名
     */
    public static File getOrCreateFile(String directoryPath, String fileName) {

        // Empty names give null; a null argument throws from equalsIgnoreCase.
        if (directoryPath.equalsIgnoreCase("")
                || fileName.equalsIgnoreCase("")) {
            return null;
        }

        // Creation can fail quietly, for example when storage is unmounted. The File is built
        // either way, and the file itself is not created.
        if (!dirExists(directoryPath)) {
            createDir(directoryPath);
        }
        return new File(getExternalStoragePath() + File.separator
                + directoryPath, fileName);
    }

    /**
     * 获取已存在目录下的文件，目录不存在则返回null
     *
     * @param directoryPath 目录
     * @param filename 文件名
     */
    public static File getExistingFile(String directoryPath, String filename) {
        if (directoryPath.equalsIgnoreCase("")
                || filename.equalsIgnoreCase("")) {
            return null;
        }

        // Only the directory is checked; the returned file may not exist.
        if (dirExists(directoryPath)) {
            return new File(getExternalStoragePath() + File.separator
                    + directoryPath, filename);
        }

        return null;
    }

    /**
     * 根据路径返回实际的文件名
     */
    public static String getFileName(String str) {
        // With no separator pos is -1 and the whole string comes back; "a/b.jpg" gives "b.jpg".
        int pos = str.lastIndexOf(File.separator);
        return str.substring(pos + 1, str.length());
    }

    /**
     * @return true if external storage is available
     */
    public static boolean isExternalStorageMounted() {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // We can read and write the media
            mExternalStorageAvailable = true;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need
            // to know is we can neither read nor write
            mExternalStorageAvailable = false;
        }
        return mExternalStorageAvailable;
    }

    /**
     * @return root directory where files are stored
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 在file系统创建Dir
     *
     * @return true if external storage is mounted and mkdir was attempted
     */
    public static boolean createDir(String dirPath) {
        // True only means mkdir was attempted. mkdir makes just the last path segment, so parent
        // directories must already exist.
        boolean mCreateSuccess = false;
        if (dirPath.equalsIgnoreCase(""))
            return false;

        if (isExternalStorageMounted()) {
            // get file Dir
            File file = new File(getExternalStoragePath() + File.separator
                    + dirPath);
            file.mkdir();
            mCreateSuccess = true;
        }
        return mCreateSuccess;
    }

    /**
     * 判断一个dir path是否已经存在
     *
     * @param dirPath 目录
     * @return true if it已经存在
     */
    public static boolean dirExists(String dirPath) {
        boolean mDirExistResult = false;

        if (dirPath.equalsIgnoreCase(""))
            return false;

        // Unmounted storage reports false even if the directory is there.
        if (isExternalStorageMounted()) {
            // get file Dir
            File file = new File(getExternalStoragePath() + File.separator
                    + dirPath);
            if (file.exists() && file.isDirectory()) {
                mDirExistResult = true;
            }
        }
        return mDirExistResult;
    }

    /**
     * 从Input stream读出全部字节，读完后关闭流
     */
    public static byte[] readBytes(InputStream input) throws Exception {
        // Reads 1 KB chunks until read returns -1 and holds everything in memory; the input is
        // closed even when a read fails.
        byte[] buffer = new byte[1024];
        int readBytes = 0;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            while ((readBytes = input.read(buffer)) != -1) {
                output.write(buffer, 0, readBytes);
            }
        } finally {
            input.close();
        }
        byte[] ret_read = output.toByteArray();
        output.close();
        return ret_read;
    }

}
