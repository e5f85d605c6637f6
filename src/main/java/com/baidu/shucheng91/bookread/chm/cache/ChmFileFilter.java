/*
 * Accepts CHM entry paths ending in one of the HTML or image suffixes listed in app resources;
 * ChmIndexCache passes it to listIndexes when the book has no index file.
 */
package com.baidu.shucheng91.bookread.chm.cache;

import com.baidu.shucheng91.util.CommonUtils;
import com.nd.android.pandareaderlib.parser.chm.ChmEntryFilter;
import com.melmemex.zhuishu.R;

final class ChmFileFilter extends ChmEntryFilter {

	@Override
	public boolean accept(String indexPath) {
		return CommonUtils.hasSuffixFromResources(indexPath, R.array.fileEndingHTML) || CommonUtils.hasSuffixFromResources(indexPath, R.array.fileEndingImage);
	}

}
