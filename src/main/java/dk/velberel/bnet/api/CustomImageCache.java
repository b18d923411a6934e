/*
 * Serves Volley image loads from two tiers. getBitmap checks the in-memory LruCache first, then
 * decodes the PNG file for the key and puts it back into memory. putBitmap stores the bitmap in
 * memory at once and queues the PNG write on a single background thread, which then trims the
 * folder. removeUrl clears memory straight away and queues its file deletions on that same thread,
 * so disk writes and deletes run one at a time in the order they were queued. Each file name joins
 * a hash of the url with a hash of the full key, so every size of one url can be found by its
 * prefix.
 */
package dk.velberel.bnet.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image cache of the image loader: decoded bitmaps in memory (LruCache of cacheSize bytes), backed
 * by PNG files in the app's cache folder that are trimmed, oldest first, to diskCacheSize bytes.
 * Keys are Volley's image cache keys ("#W..#H..#S.." + url) or a bare url.
 */
public class CustomImageCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> memoryCache;
    private final long diskCacheSize;
    private final File diskDir;
    /**
     * A single thread does all disk work, so a write, the trim after it and a later removal never
     * overlap.
     */
    private final ExecutorService diskWriter = Executors.newSingleThreadExecutor();

    public CustomImageCache(int cacheSize, int diskCacheSize) {
        // Capacity is counted in bytes, because sizeOf returns each bitmap's byte count; cacheSize
        // is a byte budget, not an entry count.
        this.memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        this.diskCacheSize = diskCacheSize;
        // The folder is only named here; writeToDisk creates it on the first write.
        this.diskDir = new File(ApplicationContext.getAppContext().getCacheDir(), "images");
    }

    @Override
    public Bitmap getBitmap(String key) {
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null)
            return bitmap;

        File file = fileFor(key);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                // Touching the file marks it as recently used, so trimDisk, which deletes by
                // oldest modified time, keeps images that are still being read.
                file.setLastModified(System.currentTimeMillis());
                memoryCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    @Override
    public void putBitmap(final String key, final Bitmap bitmap) {
        if (bitmap == null)
            return;
        memoryCache.put(key, bitmap);
        // The PNG encode and file write run off the calling thread; the bitmap is already in
        // memory, so a following getBitmap finds it at once.
        diskWriter.execute(new Runnable() {
            @Override
            public void run() {
                writeToDisk(key, bitmap);
            }
        });
    }

    /**
     * Forgets every cached size of the image at url, in memory and on disk, so the next load
     * fetches it again (e.g. after a new profile picture).
     */
    public void removeUrl(String url) {
        if (url == null)
            return;
        // Walks a copy of the keys, so entries can be removed during the loop.
        for (String key : new ArrayList<>(memoryCache.snapshot().keySet())) {
            if (url.equals(urlOfKey(key)))
                memoryCache.remove(key);
        }
        // Every file of this url starts with the url's hash and a dash, whatever size its key
        // names; both a "#W..#H..#S.." key and the bare url map to hash(url)-something.
        final String prefix = hash(url) + "-";
        // Deletion is queued behind any write already on the disk thread, so such a write does not
        // leave a file behind after the removal.
        diskWriter.execute(new Runnable() {
            @Override
            public void run() {
                File[] files = diskDir.listFiles();
                if (files == null)
                    return;
                for (File file : files) {
                    if (file.getName().startsWith(prefix))
                        file.delete();
                }
            }
        });
    }

    private void writeToDisk(String key, Bitmap bitmap) {
        // If the folder is missing and cannot be created, nothing is written and the bitmap stays
        // only in memory.
        if (!diskDir.exists() && !diskDir.mkdirs())
            return;
        OutputStream out = null;
        try {
            out = new FileOutputStream(fileFor(key));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Trims after every write, which brings the folder back under diskCacheSize.
        trimDisk();
    }

    /** Deletes the least recently used files until the folder fits diskCacheSize. */
    private void trimDisk() {
        File[] files = diskDir.listFiles();
        if (files == null)
            return;
        long total = 0;
        for (File file : files)
            total += file.length();
        // While under the limit nothing is sorted or deleted.
        if (total <= diskCacheSize)
            return;
        List<File> oldestFirst = new ArrayList<>(Arrays.asList(files));
        Collections.sort(oldestFirst, new Comparator<File>() {
            @Override
            public int compare(File first, File second) {
                // Sorts by ascending modified time: a file touched at 1000 comes before one
                // touched at 2000, so the least recently written or read file is deleted first.
                return Long.compare(first.lastModified(), second.lastModified());
            }
        });
        for (File file : oldestFirst) {
            if (total <= diskCacheSize)
                break;
            // Length is read before delete, since a deleted file reports 0; a failed delete leaves
            // total as it was. Example: limit 100 and files of 60 (oldest), 50 and 40 give 150,
            // then deleting the 60 leaves 90 and the loop stops.
            long length = file.length();
            if (file.delete())
                total -= length;
        }
    }

    private File fileFor(String key) {
        // Example: key "#W200#H200#S3" + url gives hash(url) + "-" + hash(key), so each size has
        // its own file but shares the url prefix.
        return new File(diskDir, hash(urlOfKey(key)) + "-" + hash(key));
    }

    /** The url inside a Volley cache key "#W<w>#H<h>#S<scaleType><url>", or the key itself. */
    private static String urlOfKey(String key) {
        // Skips "#S" and the digits after it, so "#W10#H20#S3abc" yields "abc"; a key starting
        // with "#W" but without "#S" is returned whole.
        if (key.startsWith("#W")) {
            int scaleStart = key.indexOf("#S");
            if (scaleStart >= 0) {
                int i = scaleStart + 2;
                while (i < key.length() && Character.isDigit(key.charAt(i)))
                    i++;
                return key.substring(i);
            }
        }
        return key;
    }

    private static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and "%032x" pads it to 32 hex digits, putting
            // back the leading zeros that BigInteger drops.
            return String.format("%032x", new BigInteger(1, bytes));
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the hex of String.hashCode is used, so the names are shorter and
            // different texts can share one.
            return Integer.toHexString(text.hashCode());
        }
    }
}
