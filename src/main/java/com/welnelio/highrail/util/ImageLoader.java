/*
 * Provides the call board image, caching one downloaded copy as callBoard.png in the app's private
 * files directory. The stored image version from TrainUtil decides the path: if it equals the
 * board's version the cached file is decoded, otherwise the image is downloaded at the requested
 * width, written over the cache and its version recorded. A bad version or a failure falls back to
 * the bundled call_board_bg drawable.
 */
package com.welnelio.highrail.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welnelio.highrail.R;
import com.welnelio.highrail.model.CallBoard;
import com.welnelio.shareModule.http.HttpHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;

public class ImageLoader {

	private final int mDefaultPicId;
	private Context mContext;

	public ImageLoader(Context context) {
		super();
		mDefaultPicId = R.drawable.call_board_bg;
		mContext = context;
	}

	public Drawable getDrawableFromBitmap(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	public Bitmap getBitmap(CallBoard callBoard, int width) {

		Bitmap bitmap = null;

		String fullDirString = mContext.getFilesDir() + "/";
		String fileName = "callBoard.png";
		File dir = new File(fullDirString);
		if (!dir.exists())
			dir.mkdir();

		String cachedVersion = TrainUtil
				.getCallBoardImageVersion(mContext);

		// A cache hit depends only on the stored version string, not on the width, so a cached
		// image is reused even when a different width is asked for.
		if (cachedVersion.equals(callBoard.getVersion())) {

			File cachedFile = new File(dir, fileName);
			bitmap = decodeFile(cachedFile);
			if (bitmap == null) {
				// 如果出错，返回默认图片
				bitmap = getDefaultBitmap();
			}
		} else {
			// An empty or "0" version counts as bad data and does not trigger a download.
			if (callBoard.getVersion().equals("")
					|| callBoard.getVersion().equals("0")) {
				// 如果数据有问题，返回默认图片
				bitmap = getDefaultBitmap();
			} else {
				try {
					String url = callBoard.getImgUrl();
					if (url.contains("&w=")) {
						// Everything from the first "&w=" on is dropped before the new width goes
						// on, so "…?id=3&w=480&x=1" with width 720 becomes "…?id=3&w=720".
						url = url.split("&w=")[0];
					}
					url = url + "&w=" + width;
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("w", width + "");

					HttpEntity entity = HttpHelper.doRequestForEntity(mContext,
							url, HttpHelper.HTTP_GET, null);

					InputStream inputStream = entity.getContent();
					// 先清除之前的文件
					File downloadedFile = new File(dir, fileName);
					// The old file is removed before writing, so a failed download leaves no
					// cached image.
					if (downloadedFile.exists())
						downloadedFile.delete();
					// 读写网络数据，存储到内部存储器
					FileOutputStream cityfos = new FileOutputStream(
							fullDirString + fileName);
					byte[] citybuffer = new byte[18000];
					int citycount = 0;
					try {
						while ((citycount = inputStream.read(citybuffer)) > 0) {
							cityfos.write(citybuffer, 0, citycount);
						}
					} finally {
						cityfos.close();
						inputStream.close();
					}

					bitmap = decodeFile(downloadedFile);

					// The version is stored only after the file is fully written; on an exception
					// it stays unchanged and the next call downloads again.
					TrainUtil.setCallBoardImageVersion(mContext,
							callBoard.getVersion());

				} catch (Exception e) {
					e.printStackTrace();
					bitmap = getDefaultBitmap();
				}
			}
		}

		return bitmap;
	}

	private Bitmap getDefaultBitmap() {
		return BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.call_board_bg);
	}

	private Bitmap decodeFile(File f) {

		Bitmap preview_bitmap = null;
		try {

			BitmapFactory.Options o = new BitmapFactory.Options();
			FileInputStream fis = new FileInputStream(f);
			// Returns null, never throwing, when the file is missing, unreadable or too large for
			// memory; callers check for null.
			preview_bitmap = BitmapFactory.decodeStream(fis, null, o);
			fis.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oom) {
			oom.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return preview_bitmap;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; any exception ends the copy silently, and
	 * neither stream is closed here.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1) {
					break;
				}
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}

}
