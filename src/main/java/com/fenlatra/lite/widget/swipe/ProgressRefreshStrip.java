/*
 * Builds a pull-to-refresh header from an inflated layout that holds an arrow, a progress bar, a
 * title and a last-update time, and changes their text and visibility as the layout reports states
 * 0 to 3. The header is measured once in the constructor, and that height serves as both the pull
 * height and the refresh height. The idle state also records the time of the last forced reset,
 * which drives the one-minute recently-refreshed check.
 */
package com.fenlatra.lite.widget.swipe;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melmemex.zhuishu.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 基于圆形进度条和文本的系统方式。
 */
public final class ProgressRefreshStrip extends RefreshStripBase
{

	private String pullText;

	private String releaseText;

	private String refreshingText;

	/**
	 * Formats the last-update time shown under the title, in the device's default locale.
	 */
	private DateFormat dateFormat;

	/**
	 * Starts false and is flipped by the first idle notification, so the very first reset keeps
	 * the time at 0 and shows no last-update text.
	 */
	private AtomicBoolean firstRefresh;

	/**
	 * Epoch millis of the last forced reset to idle; 0 means none yet.
	 */
	private long lastRefreshTime;

	private int headerHeight;

	private View headerView;

	private ImageView arrowView;

	private ProgressBar progressBar;

	private TextView titleView;

	private TextView timeView;

	public ProgressRefreshStrip(Context context)
	{
		super(context);

		this.pullText = this.getResources().getString(R.string.swipe_pull);
		this.releaseText = this.getResources().getString(R.string.swipe_release);
		this.refreshingText = this.getResources().getString(R.string.swipe_refreshing);

		this.dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.getDefault());
		this.firstRefresh = new AtomicBoolean(false);

		this.headerView = View.inflate(this.getContext(), R.layout.lite_swipe_refresh_strip, null);

		this.arrowView = (ImageView) this.headerView.findViewById(R.id.swipe_arrow);
		this.arrowView.setVisibility(View.VISIBLE);

		this.progressBar = (ProgressBar) this.headerView.findViewById(R.id.swipe_progress);
		this.progressBar.setVisibility(View.INVISIBLE);

		this.titleView = (TextView) this.headerView.findViewById(R.id.swipe_title);
		this.timeView = (TextView) this.headerView.findViewById(R.id.swipe_time);

		// The header has no parent yet, so it is measured here to make its height known before the
		// layout asks for it.
		RefreshStripBase.measureView(this.headerView);

		this.headerHeight = this.headerView.getMeasuredHeight();
	}

	/**
	 * 设置视图文本颜色。
	 */
	public final void setTextColor(int color)
	{
		if (this.titleView != null)
        {
			this.titleView.setTextColor(color);
		}
		if (this.timeView != null)
		{
			this.timeView.setTextColor(color);
		}
	}

    @Override
	public final boolean isRecentlyRefreshed()
    {
        // True within one minute of the last forced reset; for example, 30000 ms after a stamp
        // gives 30000 < 60000. While the stamp is still 0 the difference is the whole epoch, so
        // the result is false.
        return System.currentTimeMillis() - this.lastRefreshTime < 60000;
	}

    @Override
	public final void setState(int refreshState, boolean force)
    {
		// Only the low byte carries the state: 1 pulling, 2 release to refresh, 3 refreshing, 0
		// idle.
		switch (refreshState & 0xFF)
		{

		case 1:
		{
			this.titleView.setText(this.pullText);
			break;
		}

		case 2:
		{
			this.titleView.setText(this.releaseText);
			break;
		}

		case 3:
		{
			this.arrowView.setVisibility(View.INVISIBLE);
			this.progressBar.setVisibility(View.VISIBLE);
			this.titleView.setText(this.refreshingText);
			break;
		}

		case 0:
		{
            // The first idle call stores 0; after that a forced call stamps the current time and a
            // non-forced call keeps the old stamp, so a skipped refresh does not move the time.
            this.lastRefreshTime = this.firstRefresh.compareAndSet(false, true) ? 0 : force ? System.currentTimeMillis() : this.lastRefreshTime;

            this.progressBar.setVisibility(View.INVISIBLE);
            this.arrowView.setVisibility(View.VISIBLE);

            this.titleView.setText(this.pullText);
            // Leaves the time line empty until a real stamp exists.
            this.timeView.setText(this.lastRefreshTime > 0 ? this.getContext().getString(R.string.swipe_last_update, this.dateFormat.format(new Date(this.lastRefreshTime))) : "");
            break;
        }

        }
	}

    @Override
	public final int getRefreshHeight()
    {
        return this.headerHeight;
	}

    @Override
	public final int getPullHeight()
    {
        return this.headerHeight;
	}

    @Override
	public final View getView()
    {
        return this.headerView;
	}

}
