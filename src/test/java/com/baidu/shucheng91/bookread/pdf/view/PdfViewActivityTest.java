/*
 * Runs PdfViewActivity under Robolectric against PDFs that PDFBox writes into the library folder
 * during the test. writePdf saves a two-page document and encrypts it when it is given a password.
 * The test opens the plain file with a starting page extra, then checks the page count and which
 * view index is shown. It then opens the encrypted file, answers the password dialog wrongly and
 * then rightly, and checks the toast and the page count. The main looper is advanced by hand after
 * each step, because opening and the dialog's results run as posted work.
 */
package com.baidu.shucheng91.bookread.pdf.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.melmemex.zhuishu.R;
import com.nd.android.pandareaderlib.util.file.FileResolver;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A PDF opened at a page, and a password-protected one that asks for its password. */
@RunWith(RobolectricTestRunner.class)
public class PdfViewActivityTest {

	@Test
	public void opensAtPageAndAsksForPassword() throws Exception {
		File plain = writePdf(new File(FileResolver.getLibraryPath(), "two.pdf"), null);
		// With two pages, a sectOffset of 2 is expected to show view index 1, the second page.
		PdfViewActivity reader = Robolectric.buildActivity(PdfViewActivity.class, new Intent()
				.putExtra("absolutePath", plain.getAbsolutePath()).putExtra("sectOffset", 2)).setup().get();
		// Half a second of looper time lets the document open before pageCount is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(reader.isFinishing());
		assertEquals(2, reader.pageCount);
		assertEquals(1, reader.readerView.getDisplayedViewIndex());

		File locked = writePdf(new File(FileResolver.getLibraryPath(), "locked.pdf"), "pw");
		reader = Robolectric.buildActivity(PdfViewActivity.class,
				new Intent().putExtra("absolutePath", locked.getAbsolutePath())).setup().get();
		// No password is passed in the intent, so opening the encrypted file is expected to leave
		// the password prompt as the latest alert.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(reader.getString(R.string.session_label_enterPassword), shadowOf(ask).getTitle().toString());
		reader.passwordInput.setText("wrong");
		// The positive button submits whatever passwordInput holds. The idle that follows lets the
		// failed open post its toast.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(reader.getString(R.string.pdf_wrong_password), ShadowToast.getTextOfLatestToast());
		reader.passwordInput.setText("pw");
		// The dialog is fetched again rather than reusing ask, so the click reaches whichever
		// dialog is showing after the wrong answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(2, reader.pageCount);
	}

	private static File writePdf(File file, String password) throws Exception {
		// PDFBox on Android needs its resources loaded from an application context before a
		// document is built.
		PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.addPage(new PDPage());
			if (password != null) {
				// The user password is the one the reader has to ask for, and "owner" is only the
				// owner password. The empty AccessPermission grants the defaults.
				StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", password, new AccessPermission());
				policy.setEncryptionKeyLength(128);
				doc.protect(policy);
			}
			// The try-with-resources block closes doc after the save, so the file is complete
			// before any activity reads it.
			doc.save(file);
		}
		return file;
	}
}
