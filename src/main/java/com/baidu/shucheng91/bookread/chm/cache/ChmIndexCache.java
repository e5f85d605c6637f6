/*
 * Builds and remembers one index adapter for the most recently requested ChmFile. When the parser
 * reports an index file path the adapter reads that file lazily with encoding detection; otherwise
 * the parser lists matching entries through ChmFileFilter. Adapter and parser are held in soft
 * references, so the collector may clear them under memory pressure and the next call then builds
 * a new adapter.
 */
package com.baidu.shucheng91.bookread.chm.cache;

import com.baidu.shucheng91.bookread.chm.adapter.ChmIndexAdapter;
import com.baidu.shucheng91.bookread.chm.adapter.LazyChmIndexAdapter;
import com.baidu.shucheng91.bookread.chm.adapter.ListChmIndexAdapter;
import com.nd.android.pandareaderlib.parser.chm.CHMIndex;
import com.nd.android.pandareaderlib.parser.chm.ChmFile;
import com.nd.android.pandareaderlib.util.ErrorLogger;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public final class ChmIndexCache {

	// Reuses the cached adapter as long as the same parser instance is requested
	public static ChmIndexAdapter getAdapter(ChmFile parser){
		if (parser == null) {
			// The book could not be opened, so there is no index to list.
			return null;
		}
		// The parser is compared by identity: a different ChmFile object for the same book
		// triggers a rebuild, as does a cleared parser reference, since null never equals the
		// non-null argument.
		if(cachedAdapter == null || cachedAdapter.get() == null || parser != cachedParser.get()){
			try {
				ChmFileFilter chmFileFilter = new ChmFileFilter();
				ChmIndexDecoder chmIndexDecoder = new ChmIndexDecoder();
				String filePath = parser.getIndexFilePath();
				ChmIndexAdapter adapter;
				if(filePath != null){
					adapter = new LazyChmIndexAdapter(filePath, chmIndexDecoder);
				}else{
					ArrayList<CHMIndex> indexes;
					indexes = parser.listIndexes(chmFileFilter);
					adapter = new ListChmIndexAdapter(indexes);
				}
				cachedAdapter = new SoftReference<ChmIndexAdapter>(adapter);
				cachedParser = new SoftReference<ChmFile>(parser);
			} catch (IOException e) {
				ErrorLogger.e(e);
				// Both references are cleared so a later call cannot return the adapter of a
				// previous book; this call returns null.
				cachedAdapter = null;
				cachedParser = null;
			}
		}
		return cachedAdapter == null ? null : cachedAdapter.get();
	}

	private static SoftReference<ChmIndexAdapter> cachedAdapter = null;
	
	private static SoftReference<ChmFile> cachedParser = null;
}
