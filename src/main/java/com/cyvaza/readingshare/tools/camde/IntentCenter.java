/*
 * Builds the two intents used to get a picture: a camera capture that writes the full-size photo
 * to the given Uri, and a pick limited to images in external media.
 */
package com.cyvaza.readingshare.tools.camde;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 拍照和相册选图的Intent
 */
public class IntentCenter {

	/** 拍照，照片写到out */
	public static Intent getCameraIntent(Uri out) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		return intent;
	}

	/** 从相册选图，结果在data.getData() */
	public static Intent getAlbumIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		return intent;
	}
}
