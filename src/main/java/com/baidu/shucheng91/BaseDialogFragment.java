/*
 * Adds nothing to SuperDialogFragment; it gives the package its own dialog-fragment base type.
 */
package com.baidu.shucheng91;

import com.fenlatra.lite.app.SuperDialogFragment;

public class BaseDialogFragment extends SuperDialogFragment {

}
