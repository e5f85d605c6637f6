/*
 * Adapter over an already built list of index entries; count and lookup go straight to that list,
 * which is held by reference, so later changes to it show up here.
 */
package com.baidu.shucheng91.bookread.chm.adapter;

import com.nd.android.pandareaderlib.parser.chm.CHMIndex;

import java.util.List;

public final class ListChmIndexAdapter extends ChmIndexAdapter {
	
	public ListChmIndexAdapter(List<CHMIndex> indexes){
		this.indexes = indexes;
	}
	
	@Override
	public int getCount() {
		return indexes.size();
	}

	@Override
	public CHMIndex getIndex(int index) {
		return indexes.get(index);
	}
	
	private List<CHMIndex> indexes;

}
