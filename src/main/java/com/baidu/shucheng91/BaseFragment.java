/*
 * Adds nothing to SuperFragment; it gives the package its own fragment base type.
 */
package com.baidu.shucheng91;

import com.fenlatra.lite.app.SuperFragment;

public class BaseFragment extends SuperFragment {

}
