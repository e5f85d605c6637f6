/*
 * An activity that gathers many speech-service actions behind buttons: login and logout, several
 * speechManager requests, keyword upload, recognition through RecognizerDialog, text search,
 * synthesis and sending a PCM file. onCreate registers thirteen buttons, sets up the result list,
 * logging settings, the three dialogs, the user and speechManager. onClick dispatches on the view
 * id, so it depends on all of these having been created in onCreate. The callback objects are
 * built when the fields are initialized and read back the package-private toast, resultAdapter,
 * recognizerDialog and synthesizerDialog. onDestroy releases the three dialogs.
 */
package com.iflytek.cloud.msclibsrc;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.iflytek.cloud.Setting;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechListener;
import com.iflytek.cloud.speech.SpeechSearcher;
import com.iflytek.cloud.speech.SpeechUser;
import com.iflytek.cloud.speech.SynthesizerPlayer;
import com.iflytek.cloud.speech.SynthesizerPlayerListener;
import com.iflytek.cloud.speech.l;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.cloud.ui.SynthesizerDialog;
import com.iflytek.cloud.ui.SynthesizerDialogListener;
import com.iflytek.cloud.ui.UploadDialog;
import com.melmemex.zhuishu.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SpeechApiDemo extends Activity implements OnClickListener {

	/**
	 * Assigned in onCreate from com.iflytek.cloud.speech.c.a, so it is null until then; the
	 * register, user-audio, user-info and stop branches all call it.
	 */
	private com.iflytek.cloud.speech.c speechManager;

	private SpeechUser speechUser;

	RecognizerDialog recognizerDialog;

	SynthesizerDialog synthesizerDialog;

	private UploadDialog uploadDialog;

	/**
	 * One shared instance serves both the send_register and send_user_audio requests.
	 */
	com.iflytek.cloud.speech.b uploadCallback = new UploadListener(this);

	private ListView resultList;

	ResultAdapter resultAdapter;

	SpeechListener searchListener = new SpeechCallback(this);

	private SynthesizerPlayerListener playerListener = new PlayerCallback(this);

	private SynthesizerDialogListener synthesizerDialogListener = new SynthesizerDialogCallback(this);

	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogCallback(this);

	String defaultGrammarPath = "\\\\192.168.72.37\\usr_gr/masr_007db_046244-03-21_19-07-51-696.abnf";

	// application id
	public final String appId = "YOUR_APP_ID";

	Toast toast;

	/**
	 * Both are set in onClick right before recognizerDialog.setEngine. The speak branch stores
	 * "dog=1" in engineParams and does not reset it, while send_gid sets it back to null before
	 * its own use.
	 */
	private String grammarPath = null;
	private String engineParams =  null;
	
	public SpeechApiDemo() {
	}

	// text uploaded by the user-audio upload button
	String uploadText = "";

	/**
	 * Puts a comma before each element only once res is non-empty. Leading empty elements
	 * therefore add nothing: {"", "a", "b"} gives "a,b". Later empty elements still add a comma:
	 * {"a", "", "b"} gives "a,,b". An empty array gives "".
	 */
	private String joinStrings(String[] rs) {
		String res = "";
		for (int i = 0; i < rs.length; i++) {
			if (i != 0 && !TextUtils.isEmpty(res))
				res += ",";
			res += rs[i];
		}
		return res;
	}

	// adds each semantic result as one list entry, values separated by line breaks
	void showResults(RecognizerResult result) {
		// Each map in semanteme becomes one list entry with its values in HashMap iteration order;
		// for example {a=x, b=y} can give "x\ny".
		for (int i = 0; i < result.semanteme.size(); i++) {
			HashMap<String, String> map = result.semanteme.get(i);
			StringBuilder sb = new StringBuilder();
			Set<?> set = map.entrySet();
			Iterator<?> it = set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
				sb.append(entry.getValue());
				sb.append('\n');
			}
			// Drops the final line break. This needs every map to have at least one entry, because
			// an empty builder has no character to delete.
			sb.deleteCharAt(sb.length() - 1);
			resultAdapter.add(sb);
		}
	}

	// reads /sdcard/test.pcm in 4800-byte chunks and hands them to the recognizer
	public void sendTestPcm() {
		// Each read goes into a fresh 4800-byte array that is queued whole even when fewer bytes
		// were read, so a buffer can end in zero bytes. s counts only the bytes actually read. For
		// example, a 10000-byte file gives three buffers (4800, 4800, 400 read) and s = 10000.
		ConcurrentLinkedQueue<byte[]> pcmQueue = new ConcurrentLinkedQueue<byte[]>();
		long s = 0;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream("/sdcard/test.pcm");
			int length = 4800;
			int dataRead;
			do {
				byte[] buffer = new byte[length];
				dataRead = fis.read(buffer, 0, length);
				if (dataRead > 0) {
					s += dataRead;
					pcmQueue.add(buffer);
				}
			} while (dataRead > 0);

			fis.close();
			com.iflytek.cloud.a.a.j.a("test.pcm size = " + s);
		} catch (Exception e) {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		l nd = l.b();
		// When l.b() returns null nothing is sent and the queue is dropped.
		if (nd == null)
			return;
		com.iflytek.cloud.a.a.j.a("Buffer size = " + pcmQueue.size());
		nd.a(null, pcmQueue, "poi", null, null);
	}

	public void setInputText(String logText) {
		EditText eInput = (EditText) findViewById(R.interpolator.lite_accelerate_interpolator);
		eInput.setText(logText);
	}

	public String getInputText() {
		EditText eInput = (EditText) findViewById(R.interpolator.lite_accelerate_interpolator);
		Editable in = eInput.getText();
		return in.toString();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:{
			LoginCallback cb = new LoginCallback(this);
			speechUser.login(this,null,null,"appid=YOUR_APP_ID",cb);
			break;
		}
		case R.id.logout:{
			// logout() is only called when the state is not Unlogin; its return value is shown
			// after the text prefix.
			if(speechUser.getLoginState()==SpeechUser.Login_State.Unlogin){
				setInputText("\u672a\u767b\u9646!");
			}
			else{
				setInputText("\u6ce8\u9500="+speechUser.logout());
			}	
			break;
		}
		case R.id.get_user_info:{
			UserInfoCallback iUserInfoCallback = new UserInfoCallback(this);
			setInputText("");
			speechManager.a(this, iUserInfoCallback, "0");
			break;
		}
		case R.id.send_register:{
			setInputText("");
			speechManager.a(null, "ptid=0,pwdt=0", uploadCallback);
			break;
		}
		case R.id.send_user_audio:{
			setInputText("");
			speechManager.b(uploadText, null, uploadCallback);
			break;
		}
		case R.id.send_stop:{
			speechManager.e();
			break;
		}
		case R.id.send_keys:{
			// uploads the key list from resources as comma-separated utf-8 text
			UploadCallback iUploadCallback = new UploadCallback(this);
			String[] keys = getResources().getStringArray(R.array.fade_in_eye);
			String str = joinStrings(keys);
			byte[] buf;
			try {
				uploadDialog.setListener(iUploadCallback);
				// If the encoding were rejected, setContent and show() would be skipped because
				// they follow inside the try.
				buf = str.getBytes("utf-8");
				uploadDialog.setContent("keys",buf,"sub=asr,dtt=keylist");
				uploadDialog.show();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.send_gid: {
			// recognition with the default grammar
			((EditText) findViewById(R.interpolator.lite_accelerate_interpolator)).setText(null);
			// engineType and engineParams are reset to null and grammarPath is set, so setEngine
			// receives only the default grammar path. The fields keep these values until another
			// branch overwrites them.
			engineType = null;
			com.iflytek.cloud.a.a.j.a("GID=" + defaultGrammarPath);
			grammarPath = defaultGrammarPath;
			engineParams = null;

			((EditText) findViewById(R.interpolator.lite_accelerate_interpolator)).setText(null);
			recognizerDialog.setEngine(engineType, engineParams, grammarPath);
			recognizerDialog.show();
			break;
		}
		case R.id.send_text: {
			SpeechSearcher se = new SpeechSearcher();
			se.searchText(this, searchListener, null, getInputText());
			break;
		}
		case R.interpolator.lite_decelerate_interpolator: {
			// A new player is created on each click. "dog=1" stays in engineParams after this
			// branch.
			engineParams = "dog=1";
			Editable in = ((EditText) findViewById(R.interpolator.lite_accelerate_interpolator)).getText();
			// A null Editable yields null text, which goes to playText unchanged.
			String ttsText = in != null ? in.toString() : null;

			SynthesizerPlayer localPlayer = SynthesizerPlayer.createSynthesizerPlayer(this,
					"appid=YOUR_APP_ID");
			localPlayer.setVoiceName("xiaoyan");
			localPlayer.setSpeed(50);
			localPlayer.playText(ttsText, engineParams, playerListener);
			break;
		}
		case R.interpolator.lite_accelerate_quad: {
			((EditText) findViewById(R.interpolator.lite_accelerate_interpolator)).setText(null);
			// The engine parameters are passed as a literal here, so the engineParams field is
			// left as it was.
			engineType = "sms";
			grammarPath = null;
			recognizerDialog.setEngine(engineType, "eos=2000,aap=/sdcard/asr.pcm", grammarPath);
			recognizerDialog.show();
			break;
		}
		case R.interpolator.lite_linear_interpolator:
			sendTestPcm();
			break;
		case R.id.ui_button:
			startActivity(new Intent(this, MscDemo.class));
			break;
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
		setContentView(R.layout.bookmark_add_dia);
		findViewById(R.interpolator.lite_accelerate_quad).setOnClickListener(this);
		findViewById(R.interpolator.lite_decelerate_interpolator).setOnClickListener(this);
		findViewById(R.interpolator.lite_linear_interpolator).setOnClickListener(this);
		findViewById(R.id.send_keys).setOnClickListener(this);
		findViewById(R.id.send_gid).setOnClickListener(this);
		findViewById(R.id.send_text).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.get_user_info).setOnClickListener(this);
		findViewById(R.id.send_register).setOnClickListener(this);
		findViewById(R.id.send_user_audio).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.send_stop).setOnClickListener(this);
		findViewById(R.id.ui_button).setOnClickListener(this);
		// resultAdapter must exist before any recognizer result arrives, since
		// RecognizerDialogCallback clears and fills it.
		resultList = (ListView) findViewById(R.id.result_list);
		resultAdapter = new ResultAdapter();
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(new ItemClickHandler(this));

		// log to logcat and to a file on the sd card
		Setting.showLogcat(true);
		Setting.saveLogFile(Setting.LOG_LEVEL.all, "/sdcard/msc/msc.log");
		Setting.checkNetwork(true);

		// The dialogs and their listeners are set up here, so no branch of onClick that shows a
		// dialog can run before onCreate has finished.
		recognizerDialog = new RecognizerDialog(this, "appid=YOUR_APP_ID");
		synthesizerDialog = new SynthesizerDialog(this, "appid=YOUR_APP_ID");
		uploadDialog = new UploadDialog(this);
		recognizerDialog.setListener(recognizerDialogListener);

		synthesizerDialog.setListener(synthesizerDialogListener);

		recognizerDialog.showErrorView(true, true);
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

		speechUser = SpeechUser.getUser();
		
		String params = "appid=YOUR_APP_ID";
		speechManager = com.iflytek.cloud.speech.c.a(this,params);	
	}

	/**
	 * Holds the semantic result strings from showResults, one row per entry, using the add_note
	 * layout.
	 */
	final class ResultAdapter extends ArrayAdapter<CharSequence> {
		public ResultAdapter() {
			super(SpeechApiDemo.this, R.layout.add_note);
		}

		// alternating row backgrounds
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Even positions (0, 2, 4 and so on) get bpush_gray_logo and odd ones get
			// bpush_return_btn. The background is set on every call because a recycled row keeps
			// its previous one.
			if (position % 2 == 0) {
				view.setBackgroundResource(R.drawable.bpush_gray_logo);
			} else {
				view.setBackgroundResource(R.drawable.bpush_return_btn);
			}
			return view;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The dialogs are released before super.onDestroy(); this assumes onCreate created all
		// three.
		recognizerDialog.Destory();
		synthesizerDialog.Destory();
		uploadDialog.Destory();
		super.onDestroy();
	}

	/**
	 * Starts as "sms"; send_gid sets it to null and the recognize branch sets it back to "sms"
	 * before each setEngine call.
	 */
	private String engineType = "sms";

}
