/*
 * Reports and clears the image disk cache. getCacheSize adds up file lengths under the cache
 * directory, descending into subfolders, and formats the total in 1024-based units. cleanCatchDisk
 * clears the cache on a new thread. Both read the context through Utils.getContext(), so
 * Utils.init must have run.
 */
package com.bralemex.canteen.canteenuser.utils.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bralemex.canteen.canteenuser.utils.intent.Utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * Glide图片磁盘缓存的大小和清理
 */
public class GlideCatchUtil {
    private static GlideCatchUtil instance;

    /**
     * Lazily created singleton; synchronized so two threads cannot both create an instance.
     */
    public static synchronized GlideCatchUtil getInstance() {
        if (instance == null) {
            instance = new GlideCatchUtil();
        }
        return instance;
    }

    private GlideCatchUtil() {
    }

    /**
     * 缓存大小，没有缓存时为 "0.0Byte"
     */
    public String getCacheSize() {
        File dir = Glide.getPhotoCacheDir(Utils.getContext());
        return getFormatSize(getFolderSize(dir));
    }

    /**
     * 清除磁盘缓存，Glide要求在子线程执行
     */
    public void cleanCatchDisk() {
        final Context context = Utils.getContext();
        // The thread is started and the method returns at once, so a size read right after may
        // still show the old total.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    private long getFolderSize(File file) {
        long size = 0;
        if (file == null) {
            return size;
        }
        File[] files = file.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, and either case counts as
        // zero.
        if (files == null) {
            return size;
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    private static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            // Below 1024 the raw double is printed, so 500 bytes gives "500.0Byte".
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // The value is rounded half up to two decimals, so 1536 bytes is 1.5 KB and prints
            // "1.50KB".
            return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
