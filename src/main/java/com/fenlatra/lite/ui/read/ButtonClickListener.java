/*
 * Routes clicks on the end-of-book screen's buttons to the owning activity. Share passes the
 * book's name, cover path and URLs to the share helper, switch reloads the recommendations, and
 * discover closes the screen with a flag. Back-to-shelf calls onRefresh.
 */
package com.fenlatra.lite.ui.read;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.melmemex.zhuishu.R;
import com.fenlatra.lite.config.AppConfig;
import com.fenlatra.lite.share.ShareHelper;

final class ButtonClickListener implements View.OnClickListener
{
    final EndRecommendActivity activity;

    ButtonClickListener(EndRecommendActivity activity)
    {
        this.activity = activity;
    }

	@Override
	public final void onClick(View v)
	{
		// Views whose id matches no case do nothing here, including the root view that onCreate
		// also gives this listener.
		switch (v.getId()) {
		case R.id.share:
            Log.e("ShopDetailFragment.BookShare", "BookName:"+ activity.bookName+" BookUrl:"+ activity.bookUrl+" ImageUrl:"+ activity.imageUrl+" ImagePath:"+ activity.imagePath);
			ShareHelper.share(activity, activity.bookName, activity.imagePath, activity.bookUrl, activity.imageUrl);
			break;
		case R.id.recommend_switch:
			activity.loadRecommendations();
			break;
			case R.id.goto_discover:
				Intent intent = new Intent();
				intent.putExtra("goto_discover", true);
				// The result carries goto_discover=true, which sets this exit apart from
				// onRefresh's result code 1.
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
                AppConfig.getInstance().setEnabled(true);
				break;
		case R.id.back_to_shelf:
			activity.onRefresh();
			break;
		}
	}

}
