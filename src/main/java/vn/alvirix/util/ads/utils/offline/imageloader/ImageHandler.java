/*
 * Downloads banner images into a FileCache on disk and decodes them into a memory cache on demand.
 * downloadImage skips URLs that are already recorded, already queued or already on disk, and hands
 * the rest to a three-thread pool. There PhotosLoader downloads the file, records it in
 * downloadedList and removes its entry from the queue map. getBanner reads the cached file and
 * reuses a softly referenced Bitmap keyed by the file's absolute path. It decodes the file again
 * when that reference is cleared or the bitmap recycled. One shared instance comes from
 * getInstance.
 */
package vn.alvirix.util.ads.utils.offline.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vn.alvirix.util.offers.data.imageloader.FileCache;

public class ImageHandler {
    private static final boolean DEBUG = false;
    private FileCache fileCache;
    private ExecutorService executorService;
    /**
     * Maps each URL to itself, so the value lookup done by contains in downloadImage matches the
     * URL string.
     */
    private ConcurrentHashMap<String, String> downloadedList;
    /**
     * In-flight downloads keyed by URL; isDownloading reports true while this map is non-empty.
     */
    private ConcurrentHashMap<String, PhotoToLoad> queue;
    private ConcurrentHashMap<String, SoftReference<Bitmap>> bitmapCache;
    private ConcurrentLinkedQueue<String> bitmapID;

    public static final ImageHandler getInstance(Context context) {
        // The Context is used only on the first call. Later calls return the existing instance
        // whatever Context they pass.
        if (imageHandler == null)
            imageHandler = new ImageHandler(context);
        return imageHandler;
    }

    private static ImageHandler imageHandler;

    private ImageHandler(Context context) {
        fileCache = new FileCache(context, "data/alvirix/offline");
        executorService = Executors.newFixedThreadPool(3);
        downloadedList = new ConcurrentHashMap<String, String>();
        queue = new ConcurrentHashMap<String, PhotoToLoad>();
        bitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
        bitmapID = new ConcurrentLinkedQueue<String>();
    }

    public void downloadImage(String imageURL) {
        if (imageURL != null) {
            // contains on these maps checks values, not keys. Both maps hold values that match the
            // URL, by equal string here and by PhotoToLoad.equals below.
            if (downloadedList.contains(imageURL)) return;
            if (queue.contains(new PhotoToLoad(imageURL))) return;
            // A file already on disk counts as downloaded without a new request.
            if (hasBanner(imageURL)) {
                downloadedList.put(imageURL, imageURL);
                return;
            }
            queuePhoto(imageURL);
        }
    }

    private void queuePhoto(String url) {
        PhotoToLoad p = new PhotoToLoad(url);
        if (!queue.contains(p)) {
            queue.put(url, p);
            executorService.submit(new PhotosLoader(p));
        }
    }

    public Bitmap getBanner(String imageURL) {
        File f = fileCache.getFile(imageURL);
        if (f.exists()) {
            String imageID = f.getAbsolutePath();
            if (bitmapCache.containsKey(imageID)) {
                SoftReference<Bitmap> ref = bitmapCache.get(imageID);
                // The garbage collector can clear a SoftReference under memory pressure, so a
                // stale entry is dropped and the file is decoded again.
                if (ref == null || ref.get() == null) {
                    bitmapCache.remove(imageID);
                } else {
                    Bitmap b = ref.get();
                    if (!b.isRecycled()) return b;
                    else {
                        bitmapCache.remove(imageID);
                        bitmapID.remove(imageID);
                    }
                }
            }
            // Reached on a cache miss, a cleared reference or a recycled bitmap. A successful
            // decode also marks the URL as downloaded.
            Bitmap b = decodeFile(f);
            if (b != null) {
                downloadedList.put(imageURL, imageURL);
                bitmapCache.put(imageID, new SoftReference<Bitmap>(b));
                return b;
            } else {
                // Drop the unreadable file unless a download for it is still pending
                if (!queue.contains(new PhotoToLoad(imageURL))) f.delete();
            }
        }
        return null;
    }

    public boolean hasBanner(String imageURL) {
        File f = fileCache.getFile(imageURL);
        if (f.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when the file cannot be opened or its data cannot be decoded, since
     * BitmapFactory.decodeStream yields null for undecodable data.
     */
    private Bitmap decodeFile(File f) {
        try {
            FileInputStream in = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(in);
            in.close();
            return b;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private class PhotoToLoad {
        public String url;

        public PhotoToLoad(String u) {
            url = u;
        }

        @Override
        public boolean equals(Object o) {
            // Equality depends only on url, which lets a fresh PhotoToLoad built from the same
            // string match a queued one.
            if (o == null || !(o instanceof PhotoToLoad)) return false;
            String url2 = ((PhotoToLoad) o).url;
            return url.equals(url2);
        }
    }

    public int countDownloaded() {
        return downloadedList.size();
    }

    public boolean isDownloading() {
        return !queue.isEmpty();
    }

    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;

        PhotosLoader(PhotoToLoad photoToLoad) {
            this.photoToLoad = photoToLoad;
        }

        @Override
        public void run() {
            boolean downloaded = false;
            try {
                // A download that throws counts as not downloaded, but its entry is still removed
                // from the queue below.
                downloaded = fileCache.download(photoToLoad.url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (downloaded) {
                downloadedList.put(photoToLoad.url, photoToLoad.url);
            }
            // Removes by value through PhotoToLoad.equals, so the URL key disappears and a later
            // downloadImage call can queue it again.
            queue.values().remove(photoToLoad);
        }
    }

    public void clearCache() {
        fileCache.clear();
    }
}
