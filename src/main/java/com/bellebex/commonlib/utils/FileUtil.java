/*
 * Two filesystem helpers: one makes sure a directory exists, the other copies one file's bytes to
 * another path.
 */
package com.bellebex.commonlib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    public static boolean createDir(String path) {
        File dir = new File(path);
        // True when the directory already exists or was just created along with any missing
        // parents; false if the path is an existing file or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * 复制文件 srcPath 到 destPath
     */
    public static void saveFile(String srcPath, String destPath) throws IOException {
        // An existing destination is truncated and overwritten, and both streams close even when a
        // read or write throws.
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
