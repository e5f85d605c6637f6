/*
 * Screen for downloading the speech package. It takes a DownloadRecord from the intent, attaches a
 * progress listener to the shared TtsDownloadTask and starts the task unless it is already
 * running. On resume the action button becomes an installed label or an install button, depending
 * on the package and the file. A click installs, pauses or resumes. Leaving by exit or Back
 * detaches the listener, so the task stops reporting to this screen.
 */
package com.baidu.shucheng91.bookread.text.tts;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.shucheng91.BaseActivity;
import com.baidu.shucheng91.download.TtsDownloadTask;
import com.baidu.shucheng91.util.CommonUtils;
import com.melmemex.zhuishu.R;
import com.fenlatra.lite.download.DownloadRecord;

import java.io.File;

public class TtsDownloadActivity
        extends BaseActivity {
    TextView actionButton;
    TextView percentText;
    TextView sizeText;
    TextView speedText;
    ProgressBar progressBar;
    TtsDownloadTask downloadTask;
    long downloadedBytes;
    private View.OnClickListener clickListener = new TtsDownloadClickListener(this);
    DownloadRecord downloadRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(this, R.layout.lite_layout_download_manage, null);
        setContentView(wrapView(view));
        // With no "record" extra the screen still shows but never touches the download task.
        downloadRecord = getIntent().getParcelableExtra("record");
        findViewById(R.id.root).setOnClickListener(clickListener);
        findViewById(R.id.back).setOnClickListener(clickListener);
        actionButton = ((TextView) findViewById(R.id.download));
        actionButton.setOnClickListener(clickListener);
        percentText = ((TextView) findViewById(R.id.percent));
        sizeText = ((TextView) findViewById(R.id.size));
        speedText = ((TextView) findViewById(R.id.speed));
        progressBar = ((ProgressBar) findViewById(R.id.progress));
        if (downloadRecord != null) {
            downloadTask = TtsDownloadTask.getInstance();
            downloadTask.setListener(new TtsDownloadProgressListener(this));
            // The task is shared, so a download that is already running is joined through the new
            // listener, not started twice.
            if (!downloadTask.isRunning()) {
                downloadTask.execute(new DownloadRecord[]{downloadRecord});
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An installed package takes precedence over a downloaded file; with neither, the button
        // keeps its layout text.
        if (CommonUtils.isPackageInstalled(TtsDownloadActivity.this, "com.iflytek.speechcloud")) {
            actionButton.setText(getResources().getString(R.string.lite_installed));
            actionButton.setBackgroundResource(R.drawable.lite_transparent);
            actionButton.setTextColor(getResources().getColor(R.color.lite_gray));
            return;
        }
        if ((downloadRecord != null) && (new File(downloadRecord.getFilePath()).exists())) {
            actionButton.setText(getResources().getString(R.string.lite_install));
            actionButton.setBackgroundResource(R.drawable.lite_btn_green_selector);
            actionButton.setTextColor(getResources().getColor(R.color.lite_white));
        }
    }

    @Override
    public final boolean handleExit() {
        if (downloadTask != null) {
            downloadTask.setListener(null);
        }
        return super.handleExit();
    }

    // Installs the downloaded package, or else pauses or resumes the download.
    void onActionClick() {
        // The action is chosen by the button's text, which onResume sets, so installing happens
        // only after that text was applied.
        if (getResources().getString(R.string.lite_install).equals(actionButton.getText())) {
            CommonUtils.installApk(this, downloadRecord.getFilePath());
        } else if (downloadTask == null) {
            return;
        } else if (downloadTask.isPaused()) {
            downloadTask.resumeDownload();
        } else {
            downloadTask.pauseDownload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 with action 0 is a Back key press going down; the listener is detached before
        // the default handling runs.
        if ((keyCode == 4) && (event.getAction() == 0)) {
            if (downloadTask != null) {
                downloadTask.setListener(null);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
