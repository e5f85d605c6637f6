/*
 * Receives callbacks through the m interface and turns them into feedback on the MscDemo it was
 * given. Result batches are appended to the activity's input field. Every other callback replaces
 * the text of the activity's shared toast and shows it.
 */
package com.iflytek.cloud.msclibsrc;

import android.widget.EditText;

import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.m;
import com.melmemex.zhuishu.R;

import java.util.ArrayList;

class MscRecognizerListener implements m {
		private final MscDemo activity;
		MscRecognizerListener(MscDemo a){
			activity = a;
		}
		/**
		 * Joins the text of each result in order, so results "ni" and "hao" give "nihao". It
		 * appends that to the current field text and moves the cursor to the end. isLast is not
		 * read, so every batch is appended the same way.
		 */
		public void a(ArrayList<RecognizerResult> result, boolean isLast) {
			String fString = "";
			for (int i = 0; i < result.size(); i++) {
				RecognizerResult rl = result.get(i);
				fString += rl.text;
			}
			EditText eInput = (EditText)activity.findViewById(R.interpolator.lite_accelerate_interpolator);
			eInput.setText(eInput.getText()+fString);
			eInput.setSelection(eInput.getText().length());
		}

		public void a(int volume) {
			activity.toast.setText("volume value:" + volume);
			activity.toast.show();
		}

		public void a() {
			activity.toast.setText("record begin");
			activity.toast.show();
		}

		public void b() {
			activity.toast.setText("record stoped");
			activity.toast.show();
		}

		public void a(SpeechError error) {
			// A null error is reported as normal completion; otherwise the error code and
			// description are shown, separated by a comma.
			if(error!=null){
				activity.toast.setText("error\uff1a" + error.getErrorCode() + "," + error.getErrorDesc());
				activity.toast.show();
			}
			else{
				activity.toast.setText("recognize over");
				activity.toast.show();
			}
		}

		public void c() {
			activity.toast.setText("recognizer canceled by user");
			activity.toast.show();
		}

	}
