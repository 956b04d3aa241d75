/*
 * Builds a view Intent for a local file, choosing its MIME type from the file's extension.
 */
package com.caltador.custom.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtil {

	/**
	 * 打开文件的 Intent（ACTION_VIEW），类型按扩展名取 MIME，未知时为任意类型
	 */
	public static Intent openFile(String filePath) {
		File file = new File(filePath);
		String name = file.getName();
		// Uses the last dot, so "report.tar.gz" gives "gz"; the extension is lowercased, so
		// "A.PDF" still finds the pdf type.
		int dot = name.lastIndexOf('.');
		String type = null;
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					name.substring(dot + 1).toLowerCase());
		}
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}
}
