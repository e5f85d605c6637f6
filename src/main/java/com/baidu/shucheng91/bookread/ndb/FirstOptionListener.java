package com.baidu.shucheng91.bookread.ndb;

import android.content.DialogInterface;

final class FirstOptionListener implements DialogInterface.OnClickListener {
    final EffectActivity activity;

    FirstOptionListener(final EffectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int position) {
        // Only a changed choice is saved and sets result 1. Re-picking the current choice keeps the
        // result, so an earlier change in this screen is still reported.
        // position must index firstOptionNames.
        if (activity.firstOption != position) {
            activity.resultCode = 1;
            activity.settings.setFirstOption(position);
            activity.firstOption = position;

            activity.firstOptionText.setText(activity.firstOptionNames[position]);
        }
        dialog.dismiss();
    }
}
