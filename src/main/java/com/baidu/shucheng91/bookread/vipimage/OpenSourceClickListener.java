/*
 * Click handler that takes the viewer back to the image's source. An online-read URL extra goes
 * through openSource. NDZ sources close the viewer when NDZ contents are already open, or else
 * relaunch the NDZ. Archive sources reopen the archive browser and close the viewer. Anything else
 * just closes the viewer.
 */
package com.baidu.shucheng91.bookread.vipimage;

import android.content.Intent;
import android.view.View;

import com.baidu.shucheng91.bookread.ndz.NDZContents;
import com.baidu.shucheng91.bookread.ndz.NdzLauncher;
import com.baidu.shucheng91.browser.compressfile.CompressFileActivity;

final class OpenSourceClickListener implements View.OnClickListener {

	final VipImage vipImage;

	OpenSourceClickListener(VipImage vipimage) {
		vipImage = vipimage;
	}

	@Override
	public final void onClick(View view) {
		String s = vipImage.getIntent().getStringExtra("key_primeval_url");
		// The online-read check comes first, so it takes priority over NDZ and archive sources; a
		// missing extra skips it.
		if (s != null && s.contains("ndaction:readonline")) {
			VipImage.openSource(vipImage);
		} else if (vipImage.fileType.equals("NDZ")) {
			if (NDZContents.isOpened) {
				vipImage.finish();
			} else {
				NdzLauncher.open(vipImage,
						vipImage.ndzSource);
			}
		} else if (vipImage.compressFilePath != null) {
			Intent intent1 = new Intent(vipImage,
					CompressFileActivity.class);
			intent1.putExtra("compressfilepath", vipImage.compressFilePath);
			vipImage.startActivity(intent1);
			vipImage.finish();
		} else {
			vipImage.finish();
		}
	}
}
