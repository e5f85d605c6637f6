/*
 * Stand-in for the Baidu Frontia push SDK's application hook, a vendor SDK that no registry
 * serves. It only records the context it is given: there is no push service here.
 */
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {
	private static Context context;

	public static void initFrontiaApplication(Context appContext) {
		context = appContext;
	}

	public static Context getContext() {
		return context;
	}
}
