package com.baidu.shucheng91.bookread.ndb.view;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareaderlib.parser.ndb.model.ImageLayerData;
import com.nd.android.pandareaderlib.parser.ndb.model.PageLayerData;

import java.io.File;

/**
 * A layer showing a picture with a text under it; a tap on the picture opens it as a picture layer
 * over this one (through the second callback).
 */
public class ComposeLayerView extends BaseLayerView {

	private final ScrollView scroll;
	private final ImageView image;
	private final TextView text;
	private PageLayerData data;

	public ComposeLayerView(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		scroll = new ScrollView(context);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		image = new ImageView(context);
		image.setAdjustViewBounds(true);
		text = new TextView(context);
		text.setTextColor(Color.BLACK);
		text.setTextSize(18f);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		column.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		column.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		scroll.addView(column);
		addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void showLayer(PageLayerData data) {
		this.data = data;
		image.setImageBitmap(data == null ? null : data.getBitmap());
		text.setText(data == null || data.getText() == null ? "" : data.getText());
	}

	/** A tap on the picture opens it over this layer; other taps act as on any layer. */
	@Override
	protected void onTap(float x, float y) {
		int[] here = new int[2];
		int[] pic = new int[2];
		getLocationOnScreen(here);
		image.getLocationOnScreen(pic);
		float px = x + here[0] - pic[0];
		float py = y + here[1] - pic[1];
		if (image.getDrawable() != null && px >= 0 && py >= 0 && px < image.getWidth()
				&& py < image.getHeight()) {
			openPicture();
		} else {
			super.onTap(x, y);
		}
	}

	private void openPicture() {
		File f = data == null ? null : data.getImageFile();
		if (f != null) {
			openLayer(new ImageLayerData(f.getAbsolutePath()));
		}
	}

	@Override
	public void onShown(boolean fromBase) {
		scroll.scrollTo(0, 0);
	}
}
