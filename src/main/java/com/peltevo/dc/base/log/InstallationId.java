/*
 * Gives the app installation a stable identifier. On first call it writes a random UUID to the
 * file INSTALLATION in the app's private files directory, then reads the file back and caches the
 * text in a static field. Later calls return the cached value, and synchronized keeps two threads
 * from creating the file at once.
 */
package com.peltevo.dc.base.log;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {

    private static String installationId = null;

    public synchronized static String getInstallationId(Context context) {
        if (installationId == null) {
            // 安装文件包含该安装的唯一id
            final File installation = new File(context.getFilesDir(),
                    "INSTALLATION");
            try {
                if (!installation.exists())
                    writeRandomUuid(installation);
                installationId = readFileText(installation);
            } catch (Exception e) {
                // Any I/O failure is rethrown unchecked, so callers get a RuntimeException and
                // never a null id.
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

    /**
     * 使用随机数来写UUID
     */
    private static void writeRandomUuid(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        try {
            UUID uuid = UUID.randomUUID();
            out.write(uuid.toString().getBytes());
        } finally {
            out.close();
        }

    }

    /**
     * 从file读取文本
     */
    private static String readFileText(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        try {
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            // Uses the platform default charset, the same one getBytes uses when writing the UUID.
            return new String(bytes);
        } finally {
            f.close();
        }
    }

}
