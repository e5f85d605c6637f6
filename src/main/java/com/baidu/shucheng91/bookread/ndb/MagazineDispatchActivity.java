/*
 * The activity shows no screen of its own: onCreate hands the intent to dispatch and then
 * finishes, whatever dispatch did. dispatch first tries the path as an NDB address and sends
 * online addresses to openOnline. Every other path is opened as an NdbFile, checked, and given to
 * a reader. Each reader intent, online or local, carries the same "from" extra, and a local reader
 * also gets "innerPath".
 */
package com.baidu.shucheng91.bookread.ndb;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.bookread.ndb.util.MessageHelper;
import com.baidu.shucheng91.zone.ndbzone.CartoonOnlineActivity;
import com.baidu.shucheng91.zone.ndbzone.ChapterLauncher;
import com.baidu.shucheng91.zone.ndbzone.MagazineOnlineActivity;
import com.nd.android.pandareaderlib.parser.ndb.NdbAddress;
import com.nd.android.pandareaderlib.parser.ndb.NdbFile;
import com.melmemex.zhuishu.R;

import java.io.File;

/**
 * Opens an NDB book in the reader for its type and closes. It takes a file (a VIEW intent with the
 * file Uri, or the "absolutePath" extra) or an NDB address:
 * <ul>
 * <li>an online address goes to the online reader of its type (201 text, 202 comic, 203
 * magazine);</li>
 * <li>a local file (or an address of an entry inside one) is opened, must pass the genuine-copy
 * check, and goes to the chapter list (type 1), the comic reader (2) or the magazine reader
 * (3).</li>
 * </ul>
 */
public class MagazineDispatchActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish runs whether dispatch started a reader or only showed a message, so this activity
		// never stays on screen.
		dispatch(getIntent());
		finish();
	}

	private void dispatch(Intent intent) {
		String path = null;
		// The Uri path of a VIEW intent wins over the absolutePath extra. With neither, only the
		// error message is shown.
		Uri uri = intent.getData();
		if (uri != null) {
			path = uri.getPath();
		}
		if (path == null) {
			path = intent.getStringExtra("absolutePath");
		}
		if (path == null) {
			MessageHelper.show(this, getString(R.string.can_not_open_ndb));
			return;
		}
		String from = intent.getStringExtra("from");
		NdbAddress address = new NdbAddress(path);
		String innerPath = null;
		// An address that is not valid falls through to the file branch with the path unchanged,
		// so a plain file path is opened as it is.
		if (address.isValid() && !address.isLocal()) {
			openOnline(address, path, from);
			return;
		}
		if (address.isLocal()) {
			// A local address names an entry inside a file. The file part is what gets opened, and
			// the entry goes to the reader as innerPath.
			innerPath = address.getInnerPath();
			path = address.getFilePath();
		}
		NdbFile file = NdbFile.open(path);
		// The finally closes the file on every return below, including the two error returns.
		try {
			if (file == null || !file.isValid()) {
				MessageHelper.show(this, getString(R.string.can_not_open_ndb), path);
				return;
			}
			if (!file.isAuthorized(this)) {
				MessageHelper.show(this, getString(R.string.ndb_not_authorized));
				return;
			}
			Intent reader;
			// Type 2 gets the file as intent data. Type 1 and all other types get the path as an
			// extra, under different keys. Any type other than 1 or 2 goes to the magazine reader.
			switch (file.getType()) {
			case 1:
				reader = new Intent(this, NdbType1Activity.class);
				reader.putExtra("ndbtype1filepath", path);
				break;
			case 2:
				reader = new Intent(this, ComicActivity.class);
				reader.setData(Uri.fromFile(new File(path)));
				break;
			default:
				reader = new Intent(this, MagazineActivity.class);
				reader.putExtra("absolutePath", path);
				break;
			}
			if (from != null) {
				reader.putExtra("from", from);
			}
			if (innerPath != null) {
				reader.putExtra("innerPath", innerPath);
			}
			startActivity(reader);
		} finally {
			if (file != null) {
				file.close();
			}
		}
	}

	private void openOnline(NdbAddress address, String path, String from) {
		Class<?> reader;
		// Online text books are started through ChapterLauncher with the path in a Bundle, not
		// through an intent built here. An unknown address type only shows the error.
		switch (address.getType()) {
		case NdbAddress.TYPE_ONLINE: {
			Bundle data = new Bundle();
			data.putString("absolutePath", path);
			new ChapterLauncher(this, data).open();
			return;
		}
		case NdbAddress.TYPE_COMIC:
			reader = CartoonOnlineActivity.class;
			break;
		case NdbAddress.TYPE_MAGAZINE:
			reader = MagazineOnlineActivity.class;
			break;
		default:
			MessageHelper.show(this, getString(R.string.can_not_open_ndb), path);
			return;
		}
		Intent intent = new Intent(this, reader);
		intent.putExtra("absolutePath", path);
		if (from != null) {
			intent.putExtra("from", from);
		}
		startActivity(intent);
	}
}
