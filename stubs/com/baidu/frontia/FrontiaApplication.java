/*
 * Stand-in for the Baidu Frontia push SDK's application hook, a vendor SDK that no registry
 * serves. There is no push service here, so it has nothing to set up.
 */
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {
	public static void initFrontiaApplication(Context appContext) {
	}
}
