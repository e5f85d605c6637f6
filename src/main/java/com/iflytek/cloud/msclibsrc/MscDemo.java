/*
 * An activity with six buttons: five act on a value returned by the l class, and one speaks the
 * text of the input field through a SynthesizerPlayer. onCreate inflates the layout, builds one
 * shared Toast and registers this activity as the click listener for each button. onClick then
 * branches on the clicked view id. Every branch except the create and speak ones calls l.b() again
 * and shows "not initialize" when it returns null, so the create button must be pressed first.
 * Callbacks reach back into this activity's toast and input field through the two listener fields.
 */
package com.iflytek.cloud.msclibsrc;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.iflytek.cloud.speech.SynthesizerPlayer;
import com.iflytek.cloud.speech.SynthesizerPlayerListener;
import com.iflytek.cloud.speech.l;
import com.iflytek.cloud.speech.m;
import com.melmemex.zhuishu.R;

public class MscDemo extends Activity implements OnClickListener{

		// application id
		private final String appId = "YOUR_APP_ID";
		/**
		 * Created in onCreate and null until then; onClick and MscRecognizerListener only change
		 * its text before calling show(), so one Toast object carries every message.
		 */
		Toast toast;
		
		/**
		 * Built during construction with a reference to this activity, so neither listener may
		 * touch the toast or views before onCreate has run.
		 */
		private SynthesizerPlayerListener playerListener = new MscPlayerListener(this);
		
		private m recognizerListener = new MscRecognizerListener(this);
		
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.create_recognizer:{
				// create the recognizer instance
				l.a(this, "appid=YOUR_APP_ID");
				toast.setText("create success");
				toast.show();
				break;
			}
			case R.id.destroy_recognizer:{
				l nd=l.b();
				if(nd!=null){
					if(nd.Destory()){
						toast.setText("destory success");						
					}
					else{
						toast.setText("recognizer in use");
					}
				}
				else{
					toast.setText("not initialize");
				}
				// A single show() serves all three outcomes because each branch above only sets
				// the text.
				toast.show();
				break;
			}		
			case R.interpolator.lite_accelerate_quad:{
				// start listening with the "sms" engine
				l nd=l.b();
				if(nd!=null){					
					// Recognition callbacks for this call go to recognizerListener, which appends
					// results to the input field and reports events through the toast.
					nd.a(recognizerListener, "sms", null, null);
				}
				else{
					toast.setText("not initialize");
					toast.show();
				}
								
				break;
			}	
			case R.id.stop_recognizer:{
				l nd=l.b();
				if(nd!=null){					
					nd.e();
				}
				else{
					toast.setText("not initialize");
					toast.show();
				}
				break;
			}
			case R.id.cancel_recognizer:{
				l nd=l.b();
				if(nd!=null){
					nd.cancel();
				}
				else{
					toast.setText("not initialize");
					toast.show();
				}				
				break;
			}
			case R.interpolator.lite_decelerate_interpolator:{
				// speak the text of the input field
				EditText eInput = (EditText)findViewById(R.interpolator.lite_accelerate_interpolator);
				Editable in = eInput.getText();			
				// ttsText stays null when the field returns no Editable, and it is passed to
				// playText as it is.
				String ttsText = null;
				if (in!=null)
				{
					ttsText = in.toString();
				}
				SynthesizerPlayer localPlayer = SynthesizerPlayer.getSynthesizerPlayer();
				// Voice and speed are set again on every click before playText, so each playback
				// uses "xiaoyan" at speed 50.
				localPlayer.setVoiceName("xiaoyan");
				localPlayer.setSpeed(50);
				localPlayer.playText(ttsText, null, playerListener);
				break;
			}	
			
			default:
				break;
			}		
		}
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.bpush_download_progress);
			
			toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
			
			// Only views registered here reach onClick, so adding a button needs a line here as
			// well as a case in the switch.
			findViewById(R.id.create_recognizer).setOnClickListener(this);
			findViewById(R.id.destroy_recognizer).setOnClickListener(this);
			findViewById(R.interpolator.lite_accelerate_quad).setOnClickListener(this);
			findViewById(R.interpolator.lite_decelerate_interpolator).setOnClickListener(this);
			findViewById(R.id.stop_recognizer).setOnClickListener(this);
			findViewById(R.id.cancel_recognizer).setOnClickListener(this);
		}
	}
