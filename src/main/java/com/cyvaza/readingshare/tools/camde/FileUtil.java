/*
 * Keeps the fixed image folders under external storage and offers two helpers: decoding a
 * downsampled bitmap and saving a bitmap as PNG. Both paths are computed once, when the class
 * loads.
 */
package com.cyvaza.readingshare.tools.camde;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像图片的目录、压缩和保存
 */
public class FileUtil {

	/** 压缩后的头像保存在这里，与HuiYuanDetailActivity.SDPATH相同 */
	private static String SDPATH = Environment.getExternalStorageDirectory() + "/ReadingShare/";
	/** 拍照输出目录 */
	public static String dir_image = SDPATH + "imgs";

	/**
	 * Creates the ReadingShare and imgs folders together; it does nothing if they already exist.
	 */
	public static void initDir() {
		new File(dir_image).mkdirs();
	}

	/**
	 * 按480x800以内采样读取图片
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image dimensions and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int inSampleSize = 1;
		// Doubles the sample size while the next halving keeps both sides at least 480x800.
		// Example: 3000x4000 gives 4, decoding about 750x1000. An unreadable file leaves outWidth
		// at -1, which skips the loop, and the final decode returns null.
		while (options.outWidth / (inSampleSize * 2) >= 480
				&& options.outHeight / (inSampleSize * 2) >= 800) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 保存为 SD卡/ReadingShare/name.png
	 */
	public static void save(Bitmap bitmap, String name) {
		if (bitmap == null) {
			return;
		}
		File dir = new File(SDPATH);
		dir.mkdirs();
		try {
			// An existing file with the same name is overwritten. PNG is lossless, so the quality
			// value has no effect.
			FileOutputStream fos = new FileOutputStream(new File(dir, name + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
