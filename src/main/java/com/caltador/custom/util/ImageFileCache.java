/*
 * Looks up an image on local storage by treating the task's url field as a file path, decoding the
 * file at full size on every call.
 */
package com.caltador.custom.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * ImageLoader 的文件缓存：任务地址（url）指向的本地图片文件
 */
public class ImageFileCache {

	/** 文件不存在或无法解码时为 null **/
	public Bitmap getImage(ImageLoader.picType data) {
		File file = new File(data.url);
		if (!file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}
}
