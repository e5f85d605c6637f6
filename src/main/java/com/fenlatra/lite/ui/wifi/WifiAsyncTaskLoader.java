/*
 * Starts the native file server on a background thread and reports the result as a WifiState. The
 * state is on, with a URL, only when storage is ready, the server starts and the address is not
 * the empty one. Stopping the loader stops the native HTTP server.
 */
package com.fenlatra.lite.ui.wifi;

import android.content.Context;

import com.baidu.miniserver.JNIInterface;
import com.baidu.shucheng91.download.DownloadFileNames;
import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.fenlatra.lite.app.SuperAsyncTaskLoader;

import java.util.Locale;

public class WifiAsyncTaskLoader extends SuperAsyncTaskLoader {
	
	static {
		// Loaded once when the class is initialized, before any JNIInterface call made through
		// this loader.
		CommonUtils.loadNativeLibrary("miniserver");
	}

	public WifiAsyncTaskLoader(Context context) {
		super(context);
	}

	@Override
	public Object loadInBackground() {
		WifiState newState = new WifiState();
		newState.setOn(false);
		if (DownloadFileNames.isSdcardReady()) {
			String localRootPath = FileResolver.getRootPath();
			// The same storage root path is passed for both root arguments.
			boolean startOK = JNIInterface.startServer(localRootPath, localRootPath, getContext());
			String url = JNIInterface.getIpAddress();
			// "0.0.0.0" means no usable address, so the server is not reachable
			boolean newStateOn = url.equalsIgnoreCase("0.0.0.0") ? false : startOK;
			if (newStateOn) {
				int port = JNIInterface.getListeningPort();
				url = port != 80 ? String.format(Locale.getDefault(), "http://%s:%d",
						url, port) : String.format(Locale.getDefault(), "http://%s", url);
				newState.setOn(true);
				newState.setUrl(url);
			}
		}
		return newState;
	}
	@Override
	protected final void onLoaderStart() {

	}
	@Override
	protected final void onLoaderStop() {
		// Stops the native HTTP server whenever the loader stops.
		JNIInterface.httpStop(false);
	}
}
