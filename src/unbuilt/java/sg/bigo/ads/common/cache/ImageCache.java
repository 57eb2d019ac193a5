/*
 * Mirrors the icon cache for general images under the loader name "ImageLoader". Storage goes to
 * the imageCache of the shared BitmapCacheManager singleton, file paths come from the image
 * directory in CacheDirs, and InstanceHolder exposes one instance built through the public
 * byte-argument constructor.
 */
package sg.bigo.ads.common.cache;

import java.io.File;

import sg.bigo.ads.common.CacheDirs;
import sg.bigo.ads.common.CachedImage;
import sg.bigo.ads.common.logging.Logger;
import sg.bigo.ads.common.storage.config.CacheConfig;
import app.callbacks.ExpressionHelpers;

public final class ImageCache extends CacheBase {

    private ImageCache() {
        this.config = new CacheConfig();
    }

    @Override
    public final void clear() {
        BitmapCacheManager.InstanceHolder.getInstance().imageCache.evictAll();
    }

    @Override
    public final void put(String str, CachedImage cachedImage) {
        BitmapCacheManager instance = BitmapCacheManager.InstanceHolder.getInstance();
        // Recycled bitmaps are not stored, and a null image or null bitmap throws
        // NullPointerException at this check.
        if (!cachedImage.bitmap.isRecycled()) {
            instance.imageCache.put(str, cachedImage);
            // The logged remainder is totalSize minus imageCache.size(). For example, 100 and 40
            // report 60.
            Logger.log(0, 3, "BitmapCacheManager", "The left cache size: " + (instance.totalSize - instance.imageCache.size()));
        }
    }

    @Override
    public final String getDiskCacheDir() {
        return CacheDirs.getImageDir();
    }

    @Override
    public final CachedImage get(String str) {
        return BitmapCacheManager.InstanceHolder.getInstance().imageCache.get(str);
    }

    @Override
    public final String getLoaderName() {
        return "ImageLoader";
    }

    @Override
    public final void remove(String str) {
        BitmapCacheManager.InstanceHolder.getInstance().imageCache.remove(str);
    }

    @Override
    public final int getCapacity() {
        // Capacity comes straight from CacheConfig.getCapacity, with no special case for a zero
        // limit, unlike the icon cache.
        return this.config.getCapacity();
    }

    @Override
    public final String getFilePath(String str) {
        // Joins the image directory, the platform file separator and the key. For example, key
        // "a.png" gives the image directory followed by "/a.png" on Android.
        return ExpressionHelpers.appendTwo(new StringBuilder().append(CacheDirs.getImageDir()), File.separator, str);
    }

    public static final class InstanceHolder {

        private static final ImageCache INSTANCE = new ImageCache((byte) 0);

        public static ImageCache getInstance() {
            return INSTANCE;
        }
    }

    public ImageCache(byte b) {
        this();
    }
}
