/*
 * Keeps the seek bar and its status text in step with the gallery selection in the
 * MagazineActivity. It works with SeekBarChangeListener through the shared progressFromGallery
 * flag, so a seek bar change caused by the gallery does not move the gallery back.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareaderlib.util.LogUtil;
import com.melmemex.zhuishu.R;

final class GallerySelectedListener implements AdapterView.OnItemSelectedListener {
    final MagazineActivity activity;
    private final SeekBar seekBar;

    GallerySelectedListener(final MagazineActivity activity, final SeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        LogUtil.debug("gallery select: " + position
                + (activity.selectedBySeekBar ? "bySeekbar" : "noBySeekbar"));
        // Set before setProgress so that the seek bar's change callback sees the flag, skips
        // reselecting the gallery and clears the flag instead.
        activity.progressFromGallery = true;
        seekBar.setProgress(position);
        TextView progressText = (TextView) activity.findViewById(R.id.Seekbar_Status);
        // The status text is built from the seek bar's progress after it has been set, which
        // equals position here.
        progressText.setText(activity.pageAdapter.getPageStatus(seekBar.getProgress()));
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> parent) {
        LogUtil.trace();
    }
}
