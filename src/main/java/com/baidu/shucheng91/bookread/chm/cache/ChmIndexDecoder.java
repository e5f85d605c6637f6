/*
 * Detects a text encoding from sample bytes and returns its name, which LazyChmIndexAdapter
 * applies to its index titles.
 */
package com.baidu.shucheng91.bookread.chm.cache;

import com.nd.android.pandareaderlib.io.EncodingUtils;

final class ChmIndexDecoder implements IndexDecoder {

	@Override
	public String decode(byte[] data) {
		return EncodingUtils.nameOf(EncodingUtils.detect(data));
	}

}
