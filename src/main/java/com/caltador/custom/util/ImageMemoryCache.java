/*
 * In-memory LRU image cache keyed by address, with the limit counted in bytes.
 */
package com.caltador.custom.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * ImageLoader 的内存缓存：按地址保存图片，最多占可用内存的 1/8
 */
public class ImageMemoryCache {

	/**
	 * maxMemory / 8 bytes, e.g. 16 MB for a 128 MB heap; sizeOf returns byte counts, so eviction
	 * is by total bytes, not entry count.
	 */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public Bitmap getBitmapFromCache(String url) {
		return cache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		// Null keys or bitmaps are skipped, since LruCache.put rejects nulls.
		if (url != null && bitmap != null) {
			cache.put(url, bitmap);
		}
	}

	public void clearCache() {
		cache.evictAll();
	}
}
