package com.baidu.shucheng91.bookread.ndb.view;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.nd.android.pandareaderlib.parser.ndb.ValueHolder;
import com.nd.android.pandareaderlib.parser.ndb.model.PageData;
import com.nd.android.pandareaderlib.parser.ndb.model.PageLayerData;

/**
 * The whole-page mode of the magazine reader: the page picture fitted to the screen; its hot areas
 * still work. In online mode the pages come from the server one at a time.
 */
public class WholeModeView extends BaseLayerView {

	private final ThumbImageView page;
	private boolean onlineMode;

	public WholeModeView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		page = new ThumbImageView(context);
		page.initFitMode(true, true);
		addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnlineMode(boolean online) {
		this.onlineMode = online;
	}

	public boolean isOnlineMode() {
		return onlineMode;
	}

	@Override
	public void setCallback(ValueHolder<Integer> callback) {
		super.setCallback(callback);
		page.setCallback(callback);
	}

	@Override
	public void setLayerCallback(ValueHolder<?> callback) {
		super.setLayerCallback(callback);
		page.setLayerCallback(callback);
	}

	public void setBaseLayer(PageData data, boolean hasNext) {
		this.hasNext = hasNext;
		page.setBaseLayer(data);
	}

	@Override
	protected void showLayer(PageLayerData data) {
		// The whole page shows page data, not layers.
	}
}
