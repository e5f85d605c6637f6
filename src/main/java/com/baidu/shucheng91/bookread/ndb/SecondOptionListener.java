package com.baidu.shucheng91.bookread.ndb;

import android.content.DialogInterface;

final class SecondOptionListener implements DialogInterface.OnClickListener {
    final EffectActivity activity;

    SecondOptionListener(final EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int position) {
        // Only a changed choice is saved and sets result 1. Re-picking the current choice keeps the
        // result, so an earlier change in this screen is still reported.
        // position must index secondOptionNames.
        if (activity.secondOption != position) {
            activity.resultCode = 1;
            activity.settings.setSecondOption(position);
            activity.secondOption = position;

            activity.secondOptionText.setText(activity.secondOptionNames[position]);
        }
        dialog.dismiss();
    }
}
