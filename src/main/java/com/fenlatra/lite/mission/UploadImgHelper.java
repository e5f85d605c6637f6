/*
 * Lets a fragment pick a gallery image and upload it. pickImage starts the picker with request
 * code 21000, and the host must forward results to onActivityResult. That method resolves the file
 * path and, 300 ms later, starts or restarts loader 100322 running UploadImgAsyncTaskLoader. When
 * the load finishes, a successful UploadResponse is stored for getResult and passed to the
 * callback. An optional CountDownLatch lets another thread wait; it is counted down on cancel, on
 * failure while resolving the path, when OpenLoaderTask finds no fragment, and when the load
 * finishes.
 */
package com.fenlatra.lite.mission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;

import com.baidu.shucheng91.BaseActivity;
import com.fenlatra.lite.app.SuperFragment;
import com.fenlatra.lite.response.ParseResult;
import com.fenlatra.lite.response.UploadResponse;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public final class UploadImgHelper {

	/**
	 * Reset by pickImage and set only when the upload succeeds with an UploadResponse; every other
	 * outcome leaves it null.
	 */
	private UploadResponse result;
	private SuperFragment fragment;
	private Activity activity;
	private File selectedFile;
	private CountDownLatch latch;
	private UploadCallback callback;
	
	public interface UploadCallback{
		public void onUploadComplete(UploadResponse result);
	}

	/**
	 * Creates the upload loader for the file set here; a reused loader gets its file from
	 * OpenLoaderTask instead.
	 */
	final class UploadLoaderCallbacks implements LoaderManager.LoaderCallbacks{

		private Context context;

		private File imageFile;

		public UploadLoaderCallbacks(Context context) {
			super();
			this.context = context;
		}

		public final void setImageFile(File imgFile) {
			this.imageFile = imgFile;
		}

		@Override
		public final Loader onCreateLoader(int arg0, Bundle arg1) {

			UploadImgAsyncTaskLoader loader = new UploadImgAsyncTaskLoader(context);
			loader.setImageFile(imageFile);
			return loader;
		}

		@Override
		public final void onLoadFinished(Loader arg0, Object data) {
			ParseResult result = (ParseResult) data;
			
			if(null != activity && activity instanceof BaseActivity) {
				((BaseActivity)activity).hideProgress();
			}
			
			// Failed or non-upload results neither call the callback nor keep a result; only the
			// latch tells a waiting thread that the upload is over.
			if(null != result && result.success) {
				if(result instanceof UploadResponse) {
					UploadResponse uploadResponse = (UploadResponse) result;
					UploadImgHelper.this.result = uploadResponse;
					if(null != callback) {
						callback.onUploadComplete(uploadResponse);
					}
				}else {
					UploadImgHelper.this.result = null;
				}
			}else {
				UploadImgHelper.this.result = null;
			}
			
			if(null != latch) {
				latch.countDown();
			}
		}

		@Override
		public final void onLoaderReset(Loader arg0) {

		}

	}

	public UploadImgHelper(SuperFragment fragment) {
		this.fragment = fragment;
		this.activity = fragment.getActivity();
	}
	
	/**
	 * 传入一个计数类，用来在线程中进行同步操作或者等待服务端的响应
	 */
	public final void setLatch(CountDownLatch cd){
		this.latch = cd;
	}
	
	/**
	 * 设置回调函数，上传结束后会自动回调
	 */
	public final void setCallback(UploadCallback callback){
		this.callback = callback;
	}

	public final void pickImage() {
		try {
			this.result = null;
			if(null != fragment) {
				Intent picker = new Intent("android.intent.action.PICK", null);
				picker.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				
				// The request code must match the check in onActivityResult.
				fragment.startActivityForResult(picker, 21000);
			}
		} catch (Exception e) {
			// If no app handles the pick intent, this only logs, and the latch is not counted
			// down.
			Log.d("UploadImgHelper", "$$$ No Gallery.");
		}
	}

	/**
	 * Returns true whenever the request code is ours, cancelled or not, so the caller knows the
	 * result was consumed; null data is read as a cancel.
	 */
	public final boolean onActivityResult(int requestCode, Intent data) {
		boolean ret = false;

		if (requestCode == 21000) {
			ret = true;
			if (null != data && null != data.getData()) {
				try {
					Uri imgUri = data.getData();
					String imgPath = "";
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = activity.getContentResolver().query(
							imgUri, proj, null, null, null);
					if (cursor != null) {
						// The MediaStore DATA column holds the file path, and only the first row
						// is read.
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						imgPath = cursor.getString(column_index);
						cursor.close();
					}

					selectedFile = new File(imgPath);

					Runnable r = new OpenLoaderTask();
					if(null != fragment ) {
						fragment.runDelayed(r, 300);
					}

				} catch (Exception e) {
					e.printStackTrace();
					if(null != latch) {
						latch.countDown();
					}
				}
			}else {
				//应该是取消上传了
				if(null != latch) {
					latch.countDown();
				}
			}
		}

		return ret;
	}

	/**
	 * 获取上传结果
	 */
	public final UploadResponse getResult() {
		return this.result;
	}

	final class OpenLoaderTask implements Runnable {
		@Override
		public final void run() {

			if(null != activity) {
				if(activity instanceof BaseActivity) {
					((BaseActivity)activity).showLoading();
				}
			}

			if (null != fragment) {

				// Reuses the same id: an existing loader just gets the new file and
				// onContentChanged, which reloads it when started, so the first callbacks stay
				// attached.
				Loader loader = fragment.getLoaderManager().getLoader(
						100322);

				if (null != loader && loader instanceof UploadImgAsyncTaskLoader) {

					UploadImgAsyncTaskLoader upLoader = (UploadImgAsyncTaskLoader) loader;
					upLoader.setImageFile(selectedFile);
					upLoader.onContentChanged();

				} else {
					UploadLoaderCallbacks uploadLoaderCallbacks = new UploadLoaderCallbacks(activity);
					uploadLoaderCallbacks.setImageFile(selectedFile);

					fragment.getLoaderManager().initLoader(
							100322, null,
							uploadLoaderCallbacks);
				}
				
			}else {
				if(null != latch) {
					latch.countDown();
				}
			}
		}
	}
}
