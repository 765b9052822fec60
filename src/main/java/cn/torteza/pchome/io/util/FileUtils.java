/*
 * Gives static helpers for the app's cache files: locating the cache root, writing and reading
 * UTF-8 text files, deleting single files and whole directory trees, and measuring and formatting
 * folder sizes. Write failures are only printed. Read, delete and create failures come back as
 * IOException, except in the String form of deleteDirectory, which prints them.
 */
package cn.torteza.pchome.io.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件读写工具
 */
public class FileUtils {

    /**
     * 应用缓存根目录（外部缓存目录，不可用时为内部缓存目录）
     */
    public static String getAppPath(Context context) {
        File dir = context.getExternalCacheDir();
        // The external cache dir is null when external storage is unavailable, so the internal
        // cache dir is used instead.
        return (dir != null ? dir : context.getCacheDir()).getPath();
    }

    public static File getFile(String dir, String name) {
        return new File(dir, name);
    }

    /**
     * 写文件，目录不存在时创建；失败只打印
     */
    public static void writeToFile(String dir, String name, String content) {
        try {
            // Missing parent folders are created first; if that fails it throws, the write is
            // skipped, and the error lands in the printed catch.
            createDirectory(new File(dir));
            OutputStream out = new FileOutputStream(new File(dir, name));
            // The inner finally closes the stream even when write throws, and the outer catch then
            // prints that error.
            try {
                // Encodes as UTF-8 to match readFile, which decodes with the same charset.
                out.write(content.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取目录下每个文件的内容；目录不存在时为空列表
     */
    public static List<String> readFiles(String dir) throws IOException {
        List<String> contents = new ArrayList<>();
        // listFiles returns null for a path that is a plain file as well as for a missing one, and
        // both cases give an empty list.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Subdirectories are skipped, not descended into; the order follows listFiles,
                // which Java does not guarantee to be sorted.
                if (file.isFile()) {
                    contents.add(readFile(file));
                }
            }
        }
        return contents;
    }

    private static String readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until read returns -1 at end of file.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding once, after all chunks are joined, keeps intact any multibyte UTF-8
            // character that straddles a chunk boundary.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static void deleteFile(File file) throws IOException {
        // A file that does not exist counts as deleted; only an existing file that cannot be
        // removed throws.
        if (file.exists() && !file.delete()) {
            throw new IOException("无法删除 " + file);
        }
    }

    public static void deleteDirectory(String dir) {
        try {
            deleteDirectory(new File(dir));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除目录及其全部内容
     */
    public static void deleteDirectory(File dir) throws IOException {
        // Children are removed before the directory itself, because File.delete fails on a
        // non-empty directory. The first failure throws and stops the walk, leaving the remaining
        // entries in place.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    deleteFile(file);
                }
            }
        }
        // When dir is a plain file, listFiles is null and this line just deletes that file.
        deleteFile(dir);
    }

    public static void createDirectory(File dir) throws IOException {
        // An existing directory is left alone, and mkdirs creates every missing parent along the
        // path.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("无法创建 " + dir);
        }
    }

    public static long getFolderSize(String dir) {
        long size = 0;
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Recurses into subfolders; a missing folder lists as null and contributes 0.
                size += file.isDirectory() ? getFolderSize(file.getPath()) : file.length();
            }
        }
        return size;
    }

    /**
     * 如 512B、1.50KB、2.30MB
     */
    public static String formatFileSize(long size) {
        // 3670016 bytes passes the first two checks and reaches the MB branch: 3670016 / 1048576 =
        // 3.5, shown as 3.50MB. Sizes under 1024 are shown without decimals.
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
