/*
 * Renders text as a CODE_128 barcode or a QR code through ZXing's MultiFormatWriter. Both methods
 * copy the resulting BitMatrix into an opaque ARGB_8888 bitmap, black for set modules and white
 * elsewhere. Content the encoder rejects with IllegalArgumentException gives null, while
 * WriterException propagates to the caller.
 */
package com.solvetec.froadsqbk.base.libs.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class QrCodeUtil {

	private static final int WHITE = 0xFFFFFFFF;// 255：白,默认背景
	private static final int BLACK = 0xFF000000;// 0：黑,默认前景

	/**
	 * 生成条形码
	 * @param cardId
	 * @param w
	 * @param h
	 * @return
	 * @throws WriterException
	 */
	public static Bitmap encodeAsBarBitmap(String cardId, int w, int h)
			throws WriterException {
		// A null hints map leaves ZXing on its defaults.
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		BitMatrix matrix = null;
		try {
			matrix = multiFormatWriter.encode(cardId,
					BarcodeFormat.CODE_128, w, h, null);
		} catch (IllegalArgumentException iae) {
			return null;
		}
		// Size comes from the returned matrix, and the bitmap follows whatever dimensions the
		// encoder produced.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Pixels are row-major: with width 200, module (5, 2) lands at index 2 * 200 + 5 =
			// 405.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// The stride equals width because the pixel array has no padding between rows.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 生成二维码
	 * @param cardId
	 * @param w
	 * @param h
	 * @return
	 * @throws WriterException
	 */
	public static Bitmap encodeAsQRBitmap(String cardId, int w, int h)
			throws WriterException {
		MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
		BitMatrix matrix = null;
		try {
			// Same flow as the barcode method; only the format differs.
			matrix = multiFormatWriter.encode(cardId,
					BarcodeFormat.QR_CODE, w, h, null);
		} catch (IllegalArgumentException iae) {
			return null;
		}
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

}
