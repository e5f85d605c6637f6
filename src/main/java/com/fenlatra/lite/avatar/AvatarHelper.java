/*
 * Lets a user pick a new avatar from the camera or the gallery, crop it to a square and upload it.
 * showPicker opens a dialog whose OptionClickListener calls startCamera or startGallery, and each
 * of these starts an activity through the fragment. The host must forward those results to
 * onActivityResult, which sends camera or gallery results on to startCrop and the crop result to
 * UploadRunnable. UploadRunnable hands the cropped bitmap and cropFile to an
 * UploadAvatarAsyncTaskLoader under a fixed loader id, and AvatarLoaderCallbacks stores the
 * returned avatar URL in the cached user record before notifying the AvatarCallback.
 */
package com.fenlatra.lite.avatar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.baidu.shucheng91.BaseActivity;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.app.SuperFragment;
import com.fenlatra.lite.dialog.DialogBuilder;
import com.fenlatra.lite.response.BookInfo;
import com.fenlatra.lite.response.ResponseChecker;
import com.fenlatra.lite.storage.UserInfo;
import com.fenlatra.lite.c.helper.RecordCacheOps;

import java.io.File;

public final class AvatarHelper {
	SuperFragment fragment;
	private AvatarCallback callback;
	private Activity activity;

	File cameraFile;
	private File cropFile;

	public AvatarHelper(SuperFragment fragment) {
		this.fragment = fragment;
		// Captured once here; showPicker and both progress calls only act while this is non-null.
		activity = this.fragment.getActivity();
		// Both files share one timestamp, so a helper's pair lines up by name, e.g. time 12345
		// gives Camera_12345.jpg and Avatar_12345.jpg.
		long currentTime = System.currentTimeMillis();
		cameraFile = new File(Environment.getExternalStorageDirectory(), String.format("Camera_%1$s.jpg", currentTime));
		cropFile = new File(Environment.getExternalStorageDirectory(), String.format("Avatar_%1$s.jpg", currentTime));
	}

	public final void setCallback(AvatarCallback callback) {
		this.callback = callback;
	}

	public final void showPicker() {
		// Items come from the lite_avatar array, and OptionClickListener maps index 0 to camera
		// and 1 to gallery, so the array order must match.
		if (activity != null) {
			DialogBuilder.AlertDialogBuilder dialogBuilder = new DialogBuilder.AlertDialogBuilder(activity);
			dialogBuilder.setItems(R.array.lite_avatar, new OptionClickListener(this));
			dialogBuilder.setNegativeButton(R.string.lite_cancel, new CancelClickListener(this));
			dialogBuilder.show();
		}
	}

	/**
	 * The output extra asks the camera app to write the photo to cameraFile, which is why the
	 * 10101 branch of onActivityResult reads that file rather than the result intent; a failure to
	 * start is only logged.
	 */
	void startCamera() {
		try {
			if (fragment != null) {
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra("output", Uri.fromFile(cameraFile));
				fragment.startActivityForResult(intent, 10101);
			}
		} catch (Exception e) {
			Log.d("AvatarHelper", "$$$ No Camera.");
		}
	}

	/**
	 * The picked image's URI comes back as the result intent's data, which onActivityResult passes
	 * to startCrop.
	 */
	void startGallery() {
		try {
			if (fragment != null) {
				Intent intent = new Intent("android.intent.action.PICK", null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				fragment.startActivityForResult(intent, 10102);
			}
		} catch (Exception e) {
			Log.d("AvatarHelper", "$$$ No Gallery.");
		}
	}

	/**
	 * Asks for a 1:1 crop scaled to 200x200 pixels, and through return-data for the bitmap inline
	 * in the result extras under data, where the 10103 branch reads it.
	 */
	private void startCrop(Uri uri) {
		try {
			if (fragment != null) {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", true);
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 200);
				intent.putExtra("outputY", 200);
				intent.putExtra("return-data", true);
				fragment.startActivityForResult(intent, 10103);
			}
		} catch (Exception e) {
			Log.d("AvatarHelper", "$$$ No Gallery.");
		}
	}

	/**
	 * Returns true for each of the three request codes this helper issues, even when no data came
	 * back, and false for any other code. No result code is passed in, so the camera branch starts
	 * a crop whenever cameraFile exists.
	 */
	public final boolean onActivityResult(int requestCode, Intent data) {
		boolean handled = false;

		switch (requestCode) {
		case 10101:
			if (cameraFile != null && cameraFile.exists()) {
				startCrop(Uri.fromFile(cameraFile));
			}
			handled = true;
			break;

		case 10102:
			if (data != null) {
				startCrop(data.getData());
			}
			handled = true;
			break;

		case 10103:
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap bitmap = bundle.getParcelable("data");
					UploadRunnable uploadRunnable = new UploadRunnable(bitmap);
					if (fragment != null) {
						// The upload starts 300 ms later on the fragment; with a null fragment the
						// bitmap is dropped.
						fragment.postDelayed(uploadRunnable, 300L);
					}
				}
			}
			handled = true;
			break;

		default:
			break;
		}
		return handled;
	}

	/**
	 * Shows the progress dialog, then either refreshes the loader already registered under id
	 * 100321 or creates it.
	 */
	final class UploadRunnable implements Runnable {
		private Bitmap bitmap;

		public UploadRunnable(final Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public final void run() {
			if (activity != null && activity instanceof BaseActivity) {
				((BaseActivity) activity).showDialogNow();
			}

			if (fragment != null && bitmap != null) {
				Loader<?> loader = fragment.getLoaderManager().getLoader(100321);
				// An existing loader would be reused by initLoader without new data, so the bitmap
				// and file are set on it directly and onContentChanged forces a fresh load.
				if (loader != null && loader instanceof UploadAvatarAsyncTaskLoader) {
					UploadAvatarAsyncTaskLoader uploadAvatarTaskLoader = (UploadAvatarAsyncTaskLoader) loader;
					uploadAvatarTaskLoader.setBitmap(bitmap);
					uploadAvatarTaskLoader.setFile(cropFile);
					uploadAvatarTaskLoader.onContentChanged();
				} else {
					// First upload: these callbacks carry the bitmap and file until the
					// LoaderManager calls onCreateLoader.
					AvatarLoaderCallbacks avatarLoaderCallbacks = new AvatarLoaderCallbacks(activity);
					avatarLoaderCallbacks.setBitmap(bitmap);
					avatarLoaderCallbacks.setFile(cropFile);
					fragment.getLoaderManager().initLoader(100321, null, avatarLoaderCallbacks);
				}
			}
		}
	}

	/**
	 * Builds the upload loader and handles its result; setBitmap and setFile must come before
	 * initLoader because onCreateLoader copies them.
	 */
	final class AvatarLoaderCallbacks implements LoaderManager.LoaderCallbacks {

		private Bitmap bitmap;
		private File file;

		private Context context;

		public AvatarLoaderCallbacks(final Context context) {
			this.context = context;
		}

		/**
		 * @param bitmap
		 *            the bitmap to set
		 */
		public final void setBitmap(final Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		/**
		 * @param file
		 *            the file to set
		 */
		public final void setFile(final File file) {
			this.file = file;
		}

		@Override
		public final Loader onCreateLoader(final int loaderId, final Bundle args) {
			UploadAvatarAsyncTaskLoader uploadAvatarTaskLoader = new UploadAvatarAsyncTaskLoader(context);
			uploadAvatarTaskLoader.setBitmap(bitmap);
			uploadAvatarTaskLoader.setFile(file);
			return uploadAvatarTaskLoader;
		}

		@Override
		public final void onLoadFinished(final Loader loader, final Object data) {
			BookInfo.ParseResult result = (BookInfo.ParseResult) data;
			// Progress is hidden whatever the result, including null when the upload was skipped
			// or failed.
			if (activity != null && activity instanceof BaseActivity) {
				((BaseActivity) activity).hideProgress();
			}

			// Only a parsed UploadResult whose status passes ResponseChecker counts as success;
			// any other result ends here without calling the callback.
			if (result != null && result.parsed && result instanceof BookInfo.UploadResult) {
				final BookInfo.UploadResult uploadResult = (BookInfo.UploadResult) result;
				final ResponseChecker resultChecker = ResponseChecker.from(uploadResult.status);
				if (resultChecker.isSuccess()) {
					UserInfo user = RecordCacheOps.getRecord();
					if (user != null) {
						// The URL is set on the object from copy() and that object is saved back;
						// with no cached user nothing is stored, but the callback still fires.
						UserInfo updatedUser = user.copy();
						updatedUser.setAvatarUrl(uploadResult.avatarUrl);
						RecordCacheOps.saveRecord(updatedUser);
					}

					if (callback != null) {
						callback.onAvatarReady();
					}
				}
			}
		}

		// Called when a previously created loader is being reset,
		// thus making its data unavailable
		@Override
		public final void onLoaderReset(final Loader loader) {

		}
	}

	/**
	 * Called after a successful upload, once the new avatar URL has been saved to the cached user
	 * record if one exists.
	 */
	public interface AvatarCallback {
		void onAvatarReady();
	}
}
