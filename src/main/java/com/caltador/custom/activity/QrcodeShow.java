/*
 * Screen that shows a QR code of the app download address and shares the same address as plain
 * text. The address is the directory part of UrlHelper.UPDATE_URL, computed once. ZXing encodes it
 * into a BitMatrix, which createQrcode paints cell by cell into a square bitmap 240 dp wide.
 */
package com.caltador.custom.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.caltador.custom.R;
import com.caltador.custom.util.PublicFunction;
import com.caltador.custom.util.UrlHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享：显示应用下载地址的二维码，分享按钮以文本分享同一地址
 */
public class QrcodeShow extends BaseActivity {

	/** 应用下载地址：版本更新文件（UrlHelper.UPDATE_URL）所在的目录 **/
	private static final String DOWNLOAD_URL = UrlHelper.UPDATE_URL.substring(0,
			UrlHelper.UPDATE_URL.lastIndexOf('/') + 1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode);
		ImageView qrcode = (ImageView) findViewById(R.id.qrcodeimageview);
		try {
			// The side is 240 dp in pixels, e.g. 720 at density 3. If encoding fails the stack
			// trace is printed and the ImageView keeps what the layout gave it.
			qrcode.setImageBitmap(createQrcode(DOWNLOAD_URL, PublicFunction.dip2px(240)));
		} catch (WriterException e) {
			e.printStackTrace();
		}
		findViewById(R.id.btn_qrcode_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, DOWNLOAD_URL);
				// The chooser asks the user for the receiving app each time; "分享" is its title.
				startActivity(Intent.createChooser(intent, "分享"));
			}
		});
	}

	/** 黑白二维码图片，边长 size 像素 **/
	private Bitmap createQrcode(String content, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// The returned matrix is at least size by size, quiet-zone margin included; only its
		// top-left size by size cells are read below.
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		int[] pixels = new int[size * size];
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Row-major layout: cell (x, y) goes to index y * size + x, so with size 720 cell
				// (5, 2) lands at 1445.
				pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
	}
}
