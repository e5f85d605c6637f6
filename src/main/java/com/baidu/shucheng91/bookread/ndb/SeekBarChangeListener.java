/*
 * Moves the MagazineActivity's page gallery and status text to follow its seek bar, and jumps to
 * the chosen page when a drag stops. It shares progressFromGallery with GallerySelectedListener so
 * that changes caused by the gallery are not echoed back. During a drag it detaches the gallery's
 * selection listener, which GalleryTouchListener restores on the next gallery touch.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nd.android.pandareaderlib.util.LogUtil;
import com.melmemex.zhuishu.R;

final class SeekBarChangeListener implements
        SeekBar.OnSeekBarChangeListener {
    final MagazineActivity activity;
    private final Gallery gallery;
    private final SeekBar seekBar;

    SeekBarChangeListener(final MagazineActivity activity, final Gallery gallery, final SeekBar seekBar) {
        this.activity = activity;
        this.gallery = gallery;
        this.seekBar = seekBar;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
    	LogUtil.debug("seekbar select: " + progress + (fromUser?"true":"false"));
        // A change caused by GallerySelectedListener only clears the flag; any other change moves
        // the gallery selection and updates the status text.
        if(!activity.progressFromGallery){
        	this.gallery.setSelection(this.seekBar.getProgress());
        	TextView progressText = (TextView) activity.findViewById(R.id.Seekbar_Status);
        	progressText.setText(activity.pageAdapter.getPageStatus(this.seekBar.getProgress()));
        }else{
	        activity.progressFromGallery=false;
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    	LogUtil.trace();
        // Detaching stops gallery selection changes during the drag from pushing progress back
        // into the seek bar.
        this.gallery.setOnItemSelectedListener(null);
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    	LogUtil.trace();
        int pos = seekBar.getProgress();
        int curpos = this.activity.pageAdapter.currentPage;
    	// Jumps only when the released position differs from the current page. Before jumping it
    	// reselects the gallery if the gallery has drifted, then marks the selected view.
    	if (pos != curpos) {
    		LogUtil.debug("jumpFromSeekbar");
            if (this.gallery.getSelectedItemPosition() != seekBar.getProgress()) {
            	LogUtil.debug("reSelection");
                this.gallery.setSelection(seekBar.getProgress());
            }
            this.gallery.getSelectedView().setSelected(true);
            this.gallery.getSelectedView().invalidate();
            activity.jumpToPage(seekBar.getProgress());
        }
    }
}
