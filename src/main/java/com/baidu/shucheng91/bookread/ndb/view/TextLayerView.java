package com.baidu.shucheng91.bookread.ndb.view;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.android.pandareaderlib.parser.ndb.model.PageLayerData;

/** A layer showing a text; next and previous scroll it a screen at a time first. */
public class TextLayerView extends BaseLayerView {

	private final ScrollView scroll;
	private final TextView text;

	public TextLayerView(Context context) {
		super(context);
		setBackgroundColor(Color.WHITE);
		scroll = new ScrollView(context);
		text = new TextView(context);
		text.setTextColor(Color.BLACK);
		text.setTextSize(18f);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		text.setPadding(pad, pad, pad, pad);
		scroll.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void showLayer(PageLayerData data) {
		text.setText(data == null || data.getText() == null ? "" : data.getText());
	}

	@Override
	public void onShown(boolean fromBase) {
		scroll.scrollTo(0, 0);
	}

	@Override
	public void showNext() {
		int max = text.getHeight() - scroll.getHeight();
		if (scroll.getScrollY() < max) {
			scroll.smoothScrollBy(0, scroll.getHeight() * 9 / 10);
		} else {
			super.showNext();
		}
	}

	@Override
	public void showPrevious() {
		if (scroll.getScrollY() > 0) {
			scroll.smoothScrollBy(0, -scroll.getHeight() * 9 / 10);
		} else {
			super.showPrevious();
		}
	}
}
