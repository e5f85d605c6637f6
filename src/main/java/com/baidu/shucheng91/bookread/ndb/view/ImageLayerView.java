package com.baidu.shucheng91.bookread.ndb.view;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.baidu.shucheng91.bookread.picture.PictureView;
import com.nd.android.pandareaderlib.parser.ndb.model.PageLayerData;

/** A layer showing one picture, fitted and zoomable. */
public class ImageLayerView extends BaseLayerView {

	private final PictureView picture;

	public ImageLayerView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		picture = new PictureView(context);
		addView(picture, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void showLayer(PageLayerData data) {
		picture.setBitmap(data == null ? null : data.getBitmap());
	}

	/** A zoomed picture is dragged, not turned. */
	@Override
	protected boolean acceptsFling() {
		return !picture.isZoomed();
	}
}
