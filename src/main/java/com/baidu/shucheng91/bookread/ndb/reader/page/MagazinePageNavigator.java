package com.baidu.shucheng91.bookread.ndb.reader.page;

import android.graphics.Rect;

import com.nd.android.pandareaderlib.parser.ndb.model.PageData;
import com.nd.android.pandareaderlib.parser.ndb.model.PageEvent;
import com.nd.android.pandareaderlib.parser.ndb.model.PageLayerData;

/**
 * Walks the hot areas of one magazine page: a selection for the keys (previous, next, selected)
 * and a position for paging through the layers the areas open (moveNext, movePrevious).
 */
public final class MagazinePageNavigator {

	private final PageData pageData;
	private int selected;
	private int position;

	public MagazinePageNavigator(PageData pageData) {
		this.pageData = pageData;
	}

	public PageData getPageData() {
		return pageData;
	}

	/** Index of the event whose layer is shown. */
	public int getPosition() {
		return position;
	}

	public PageEvent getEvent(int index) {
		int count = pageData.getEventCount();
		if (count == 0) {
			return null;
		}
		// Integer.MAX_VALUE (and any index past the end) means the last event.
		int i = index >= count ? count - 1 : index;
		if (i < 0) {
			return null;
		}
		position = i;
		selected = i;
		return pageData.getEvent(i);
	}

	public PageEvent getCurrentEvent() {
		return pageData.getEvent(position);
	}

	public PageEvent getSelectedEvent() {
		PageEvent e = pageData.getEvent(selected);
		if (e != null) {
			position = selected;
		}
		return e;
	}

	/** The layer an event opens, or null for other events. */
	public PageLayerData getLayer(PageEvent event) {
		if (event == null || event.type != PageEvent.TYPE_LAYER) {
			return null;
		}
		return pageData.getLayer(event.layerIndex);
	}

	/** To the next layer-opening event of the page; false at the last. */
	public boolean moveNext() {
		for (int i = position + 1; i < pageData.getEventCount(); i++) {
			if (pageData.getEvent(i).type == PageEvent.TYPE_LAYER) {
				position = selected = i;
				return true;
			}
		}
		return false;
	}

	public boolean movePrevious() {
		for (int i = position - 1; i >= 0; i--) {
			if (pageData.getEvent(i).type == PageEvent.TYPE_LAYER) {
				position = selected = i;
				return true;
			}
		}
		return false;
	}

	/** The area of the selected event (null when the page has none). */
	public Rect getCurrentArea() {
		PageEvent e = pageData.getEvent(selected);
		return e == null ? null : e.area;
	}

	public Rect getNextArea() {
		if (selected < pageData.getEventCount() - 1) {
			selected++;
		}
		return getCurrentArea();
	}

	public Rect getPreviousArea() {
		if (selected > 0) {
			selected--;
		}
		return getCurrentArea();
	}
}
