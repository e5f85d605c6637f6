/*
 * Pass-through activity that copies the absolutePath, from and fileList extras into a new intent,
 * starts VipImage with it and finishes at once.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.baidu.shucheng91.BaseActivity;

import java.util.ArrayList;

public class TransferNextOrPrevImage extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent blankIntent = getIntent();
		String absolutePath = blankIntent.getStringExtra("absolutePath");
		String from = blankIntent.getStringExtra("from");
		ArrayList<String> fileList = blankIntent.getStringArrayListExtra("fileList");
		Intent intent = new Intent(this, VipImage.class);
		Bundle bundle = new Bundle();
		bundle.putString("absolutePath", absolutePath);
		bundle.putString("from", from);
		bundle.putStringArrayList("fileList", fileList); 
		intent.putExtras(bundle);
		this.startActivity(intent);
		
		this.finish();						
	}
	
	/**
	 * Reports every key as unhandled and does not call the BaseActivity handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}	
}
