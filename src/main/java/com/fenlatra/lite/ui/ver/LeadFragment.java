/*
 * Shows a full-screen dialog with a swipeable guide of three background pages, followed by one
 * transparent page. LeadPagerAdapter builds the pages, and tapping any page advances the pager by
 * one. The start image on the last guide page dismisses the dialog directly. LeadPageListener
 * dismisses it when the transparent page is selected, so swiping or tapping past the guide also
 * closes it. Whether Back can cancel the dialog depends only on the "Cancelable" argument.
 */
package com.fenlatra.lite.ui.ver;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.baidu.shucheng91.BaseDialogFragment;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.widget.pager.SuperPagerAdapter;

public class LeadFragment extends BaseDialogFragment {
	
	/**
	 * Pages follow this array's order. Its length sets the index of the page with the start image
	 * (length - 1, so 2) and of the dismissing transparent page (length, so 3).
	 */
	static final int[] pageBackgrounds = {
		R.drawable.lite_lead_bg_page1, 
		R.drawable.lite_lead_bg_page2, 
		R.drawable.lite_lead_bg_page3
	};
	
	private ViewPager viewPager;
	
	/**
	 * Built at field initialization and bound to this fragment so it can dismiss it; it is
	 * attached to each new pager in onCreateView.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new LeadPageListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NORMAL, R.style.Lite_Theme_Dialog_Lead);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lite_layout_fm_lead, container, false);
		viewPager = (ViewPager) v.findViewById(R.id.viewPager);
		// A new adapter is created on every onCreateView, so the pages are inflated again whenever
		// the view is recreated.
		viewPager.setAdapter(new LeadPagerAdapter());
		viewPager.setOnPageChangeListener(pageChangeListener);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Applies the argument-driven value from isCancelable. With no arguments or no
		// "Cancelable" key the result is false, so Back cannot cancel the guide unless the caller
		// passes true.
		setCancelable(isCancelable());
	}
	
	@Override
	public boolean isCancelable() {
		boolean cancelable = false;
		Bundle data = getArguments();
		if (data != null) {
			cancelable = data.getBoolean("Cancelable", false);
		}
		return cancelable;
	}

	@Override
	protected final void setDialogDefaults() {
		Dialog dialog = getDialog();
		if (dialog != null) {
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	@Override
	protected final void setDialogLayout() {
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();	
			// Both dimensions are MATCH_PARENT, so the window fills the screen and bottom gravity
			// only matters if the window ends up smaller.
			window.setGravity(Gravity.BOTTOM);	
			window.setLayout(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}
	
	final class LeadPagerAdapter extends SuperPagerAdapter {
		// One extra transparent page after the guide pages; selecting it dismisses the guide
		@Override
		public final int getCount() {
			return pageBackgrounds.length + 1;
		}
		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			if (object != null && object instanceof View) {
				container.removeView((View) object);
			}
		}
		
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			View view = null;
			// With three backgrounds, positions 0 to 2 get guide pages and position 3 gets the
			// transparent page. Position 2 keeps the start image and wires it to dismiss;
			// positions 0 and 1 hide it.
			if (position < pageBackgrounds.length) {
				view = View.inflate(getActivity(), R.layout.lite_layout_lead_page, null);
				view.setBackgroundResource(pageBackgrounds[position]);
				ImageView start = (ImageView) view.findViewById(R.id.start);
				if (position == pageBackgrounds.length - 1) {
					start.setOnClickListener(new DismissClickListener());
				} else {
					start.setVisibility(View.GONE);
				}
			} else {
				view = View.inflate(getActivity(), R.layout.lite_layout_fm_lead_page, null);
				view.setBackgroundColor(getResources().getColor(R.color.lite_transparent));
			}
			if (view != null) {
				// Every page, the transparent one included, gets a click listener that asks the
				// pager for position + 1. The position is also stored as the view's tag.
				view.setTag(position);
				view.setOnClickListener(new NextPageClickListener(position));
				container.addView(view);
			}
			return view;
		}
	}
	
	final class NextPageClickListener implements View.OnClickListener {
		private int position = 0;
		public NextPageClickListener(int position) {
			this.position = position;
		}
		@Override
		public final void onClick(View v) {
			if (viewPager != null) {
				// Smooth-scrolls forward. From position 2 this selects page 3, which makes
				// LeadPageListener dismiss the guide.
				viewPager.setCurrentItem(position + 1, true);
			}
		}
	}
	
	final class DismissClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			dismiss();
		}
	}
}
