/*
 * File helpers with no shared state: copying between paths or streams, deleting, measuring a file
 * or directory tree, formatting byte counts, and resolving a file or content URI to a path.
 * Failures show up as a printed stack trace, a null path or an ignored delete result, except for
 * the stream copy, which throws.
 */
package com.obraren.callshow.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件工具
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * 删除文件，文件不存在时不做任何事
     */
    public static void delete(String path) {
        // File.delete reports failure by returning false, and that result is dropped here.
        new File(path).delete();
    }

    /**
     * 复制文件，目标已存在时覆盖
     */
    public static void copy(String src, String dst) {
        // The source is opened first, so a missing source fails before the target is created or
        // truncated.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. It neither flushes nor closes the streams; the
     * caller owns them.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * 文件或目录（递归）的总字节数
     */
    public static long getSize(String path) {
        return getSize(new File(path));
    }

    private static long getSize(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file, and for a missing path, whose length is 0.
        // Recursion therefore stops at files, and each directory sums its children.
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }

    /**
     * 字节数转为显示文字，例如 12902400 → "12.3MB"
     */
    public static String formatSize(long size) {
        String[] units = {"KB", "MB", "GB"};
        double value = size;
        int unit = -1;
        // Divides by 1024 per step and stops at GB. For example, 1536 gives "1.5KB", 1023 stays
        // "1023B", and 2 TB shows as "2048.0GB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return unit < 0 ? size + "B" : String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /**
     * content:// 或 file:// 地址对应的绝对路径，无法解析时返回 null
     */
    public static String getPath(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        // file URIs map straight to their path. Any other URI is looked up through the content
        // resolver's DATA column, and no row or a null cursor gives null.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }
}
