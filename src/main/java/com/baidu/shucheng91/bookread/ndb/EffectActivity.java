/*
 * Lets the user pick one entry from each of two name lists (read from resources) and hands a
 * result code back to the calling reader. onCreate reads the stored options, clamps each to its
 * list, shows their names in two rows and attaches listeners to the rows and the done button.
 * onCreateDialog builds the single-choice dialog for each row, with the stored option checked.
 * resultCode starts at -1 and is passed to setResult both in onCreate and in finish, so whatever
 * the listeners leave in the field is what the caller receives.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.ndb.store.MagazineSettings;
import com.melmemex.zhuishu.R;

/**
 * Settings of the comic and magazine readers: the page-turn effect (dialog 1000) and the screen
 * orientation (dialog 1001). Finishing through the done button returns 1 when a choice changed and
 * -1 when not (the readers then reload their settings).
 */
public class EffectActivity extends BaseActivity {

	static final int DIALOG_FIRST = 1000;
	static final int DIALOG_SECOND = 1001;

	MagazineSettings settings;
	int firstOption;
	int secondOption;
	/**
	 * Shared with the listeners; finish sends whatever value is here when the activity closes.
	 */
	int resultCode = -1;
	TextView firstOptionText;
	TextView secondOptionText;
	String[] firstOptionNames;
	String[] secondOptionNames;

	@Override
	public PageType getPageType() {
		return PageType.other;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ndb_effect_settings);
		settings = new MagazineSettings(this);
		firstOptionNames = getResources().getStringArray(R.array.ndb_effect_names);
		secondOptionNames = getResources().getStringArray(R.array.ndb_orientation_names);
		firstOption = clamp(settings.getFirstOption(), firstOptionNames.length);
		secondOption = clamp(settings.getSecondOption(), secondOptionNames.length);
		firstOptionText = (TextView) findViewById(R.id.effect_first_value);
		secondOptionText = (TextView) findViewById(R.id.effect_second_value);
		firstOptionText.setText(firstOptionNames[firstOption]);
		secondOptionText.setText(secondOptionNames[secondOption]);
		findViewById(R.id.effect_first_row).setOnClickListener(new ShowDialogOneListener(this));
		findViewById(R.id.effect_second_row).setOnClickListener(new ShowDialogTwoListener(this));
		findViewById(R.id.effect_done).setOnClickListener(new ResultClickListener(this));
		// Sets the result at once; finish sets it again with the final value.
		setResult(resultCode);
	}

	/**
	 * Any value outside [0, size) maps to 0, not to the nearest end: -1 and size both give 0.
	 */
	private static int clamp(int value, int size) {
		return value < 0 || value >= size ? 0 : value;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog;
		switch (id) {
		case DIALOG_FIRST:
			builder.setTitle(R.string.ndb_effect_title);
			// Activity calls onCreateDialog only when no dialog for this id is cached, so the
			// checked item is the option current when the dialog is built.
			builder.setSingleChoiceItems(firstOptionNames, firstOption, new FirstOptionListener(this));
			builder.setNegativeButton(R.string.cancel, new FirstCancelListener(this));
			dialog = builder.create();
			break;
		case DIALOG_SECOND:
			builder.setTitle(R.string.ndb_orientation_title);
			builder.setSingleChoiceItems(secondOptionNames, secondOption, new SecondOptionListener(this));
			builder.setNegativeButton(R.string.cancel, new SecondCancelListener(this));
			dialog = builder.create();
			break;
		default:
			// Ids other than the two dialogs fall through to the base class.
			return super.onCreateDialog(id);
		}
		// The listeners get the dialog id so that cancelling or dismissing can act on the matching
		// dialog.
		dialog.setOnCancelListener(new CancelRemoveListener(this, id));
		dialog.setOnDismissListener(new DismissRemoveListener(this, id));
		return dialog;
	}

	@Override
	public void finish() {
		// Sets the result again so that a change made after onCreate reaches the caller.
		setResult(resultCode);
		super.finish();
	}
}
