/*
 * Rebuilds an object from saved Bundle state; implementers supply only restore.
 */
package com.fenlatra.lite.widget.multitype;

import android.os.Bundle;

public interface ItemRestorer {
    Object restore(Bundle state);

    /** Same as restore. */
    default Object query(Bundle state) {
        return restore(state);
    }
}
