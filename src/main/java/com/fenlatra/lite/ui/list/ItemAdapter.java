/*
 * Adapter for the search result list: each ListItem's view type code is turned back into an
 * ItemType and mapped to the binder that draws it. It also keeps the keyword the list was built
 * for and forwards type count, enabled and pinning questions to ItemWrapper.
 */
package com.fenlatra.lite.ui.list;

import android.content.Context;
import android.text.TextUtils;

import com.fenlatra.lite.ui.a.items.AccurateItemView;
import com.fenlatra.lite.ui.a.items.AuthorMoreItemView;
import com.fenlatra.lite.ui.a.items.AuthorTitleItemView;
import com.fenlatra.lite.ui.a.items.AuthorWorksItemView;
import com.fenlatra.lite.ui.a.items.BaseItemView;
import com.fenlatra.lite.ui.a.items.DetailItemView;
import com.fenlatra.lite.ui.a.items.NoticeDelegate;
import com.fenlatra.lite.ui.a.items.QuickSearchDelegate;
import com.fenlatra.lite.ui.a.items.RelateDelegate;
import com.fenlatra.lite.ui.a.items.SearchHistoryDelegate;
import com.fenlatra.lite.ui.a.items.SimpleDelegate;
import com.fenlatra.lite.ui.a.items.TipsDelegate;
import com.fenlatra.lite.ui.a.items.TitleDelegate;
import com.fenlatra.lite.widget.multitype.ItemViewBinder;
import com.fenlatra.lite.widget.multitype.MultiTypeAdapter;

public final class ItemAdapter extends MultiTypeAdapter<ListItem, ItemWrapper> {
	private String keyword;
	
	public ItemAdapter(Context context) {
		super(context);
	}
	
	public final void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	
	public final boolean matchesKeyword(String keyword) {
		// True only when the stored and given keywords are both non-empty and equal; for stored
		// abc and given abc it is true, and with a null stored keyword it is always false.
		return !TextUtils.isEmpty(this.keyword) && !TextUtils.isEmpty(keyword) ? this.keyword.equals(keyword) : false;
	}
	
	@Override
	public final int getViewTypeCount() {
		// Fourteen view types, taken from ItemType.getTypeCount.
		return ItemWrapper.getTypeCount();
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return ItemWrapper.allItemsEnabled();
	}

	@Override
	public final boolean isEnabled(int position) {
		// Enabled follows ItemWrapper.isClickable, so title, history, notice and tips rows are
		// disabled.
		return getItemAt(position).isClickable();
	}

	@Override
	public final boolean isItemViewTypePinned(int viewType) {
		return ItemWrapper.isPositionFixed();
	}

	@Override
	protected final ItemViewBinder<ListItem> createFactory(int viewType) {
		BaseItemView logic = null;
		// Each call creates a new binder; codes that map to NONE or DEFAULT, including unknown
		// codes, match no case and yield null.
		switch (ItemType.fromCode(viewType)) {
		case TITLE:logic = new TitleDelegate();break;
		case SIMPLE:logic = new SimpleDelegate();break;
		case DETAIL:logic = new DetailItemView();break;
		case HISTORY:logic = new SearchHistoryDelegate();break;
		case RELATE:logic = new RelateDelegate();break;
		case NOTICE:logic = new NoticeDelegate();break;
		case TIPS:logic = new TipsDelegate();break;
		case AUTHOR_TITLE:logic = new AuthorTitleItemView();break;
		case AUTHOR_WORKS:logic = new AuthorWorksItemView();break;
		case AUTHOR_MORE:logic = new AuthorMoreItemView();break;
		case SEARCH_QUICK:logic = new QuickSearchDelegate();break;
		case ACCURATE:logic = new AccurateItemView();break;
		default:break;
		}
		
		return logic;
	}
}
