/*
 * Stores icon bitmaps under the loader name "IconLoader". Every read, write, removal and clear
 * goes to the iconCache of the shared BitmapCacheManager singleton, so any IconCache instance sees
 * the same entries. Its own CacheConfig only feeds getCapacity, and file paths come from the icon
 * directory in CacheDirs. InstanceHolder exposes a single instance.
 */
package sg.bigo.ads.common.cache;

import java.io.File;

import sg.bigo.ads.common.CacheDirs;
import sg.bigo.ads.common.CachedImage;
import sg.bigo.ads.common.logging.Logger;
import sg.bigo.ads.common.storage.config.CacheConfig;
import app.callbacks.ExpressionHelpers;

public final class IconCache extends CacheBase {

    private IconCache() {
        this.config = new CacheConfig();
    }

    @Override
    public final void clear() {
        BitmapCacheManager.InstanceHolder.getInstance().iconCache.evictAll();
    }

    @Override
    public final void put(String key, CachedImage cachedImage) {
        BitmapCacheManager instance = BitmapCacheManager.InstanceHolder.getInstance();
        // Recycled bitmaps are skipped silently, and a null cachedImage or null bitmap throws
        // NullPointerException here.
        if (!cachedImage.bitmap.isRecycled()) {
            instance.iconCache.put(key, cachedImage);
            // Logs totalSize minus what iconCache.size() reports. For example, 50 and 12 log 38.
            Logger.log(0, 3, "BitmapCacheManager", "The left cache size: " + (instance.totalSize - instance.iconCache.size()));
        }
    }

    @Override
    public final String getDiskCacheDir() {
        return CacheDirs.getIconDir();
    }

    @Override
    public final CachedImage get(String str) {
        return BitmapCacheManager.InstanceHolder.getInstance().iconCache.get(str);
    }

    @Override
    public final String getLoaderName() {
        return "IconLoader";
    }

    @Override
    public final void remove(String str) {
        BitmapCacheManager.InstanceHolder.getInstance().iconCache.remove(str);
    }

    @Override
    public final int getCapacity() {
        CacheConfig cacheConfig = this.config;
        // A limit of 0 means unbounded and returns Integer.MAX_VALUE; any other limit returns the
        // stored capacity unchanged.
        return cacheConfig.limit == 0 ? Integer.MAX_VALUE : cacheConfig.capacity;
    }

    @Override
    public final String getFilePath(String str) {
        return ExpressionHelpers.appendTwo(new StringBuilder().append(CacheDirs.getIconDir()), File.separator, str);
    }

    public static final class InstanceHolder {

        private static final IconCache INSTANCE = new IconCache((byte) 0);

        public static IconCache getInstance() {
            return INSTANCE;
        }
    }

    /**
     * This public byte-argument constructor only forwards to the private one, and InstanceHolder
     * uses it to build its single instance.
     */
    public IconCache(byte b) {
        this();
    }
}
