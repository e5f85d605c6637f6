/*
 * Receives record updates from the service through the client stub and reflects each one in the
 * status bar, using the controller's application context. A cancelled record removes the
 * notification whose id is the hash of its URL. Any other state builds a notification with a
 * state-specific ticker, a percent-progress line, the record's creation time and, for a finished
 * package download, an installer intent, then posts it under that id. Every callback calls
 * record.getState() and record.getUrl().hashCode(), so both the record and its URL must be
 * non-null. owner.context is read only when a callback runs.
 */
package com.fenlatra.lite.download;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.melmemex.zhuishu.R;

import java.io.File;

/**
 * Turns each record update into a status-bar notification. All six callbacks run the same code, so
 * only record.getState() decides the result, not which callback fired.
 */
final class DownloadClientListener extends DownloadClient.DownloadClientStub {
	
	/**
	 * The controller that created this listener; its context supplies resources, the notification
	 * service and the PendingIntent, and must be set by the time the first callback arrives.
	 */
	final DownloadController owner;
	
	DownloadClientListener(DownloadController owner) {
		super();
		this.owner = owner;
	}
	
	/**
	 * Reference path for all six callbacks; each carries its own copy of this body, so a change
	 * made here has to be repeated in the other five.
	 */
	@Override
	public final void onDownloadStarted(DownloadRecord record) {
		// state 6 removes the notification, every other state posts or updates it
		switch (record.getState()) {
		case DownloadRecord.STATE_CANCELLED: {
			// The hash of getUrl() is the notification id, so updates for one key replace a single
			// notification. Two keys with equal hashes share one notification.
			int noticeId = record.getUrl().hashCode();
			// Looked up from the context on each call rather than kept in a field.
			NotificationManager notice = (NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancelling an id with no posted notification has no effect, so a cancel for a record
			// that was never shown does nothing.
			notice.cancel(noticeId);
			break;
		}
		default: {
			// Same id as the cancel branch uses, so a later cancelled update for this URL removes
			// the notification posted here.
			int noticeId = record.getUrl().hashCode();
			// Only done and failed notifications are flagged to auto-cancel; every other state is
			// posted without the flag.
			boolean autoCancel = record.getState() == DownloadRecord.STATE_DONE
				|| record.getState() == DownloadRecord.STATE_FAILED;
			
			// States other than the four cases below leave the ticker null, so no ticker text is
			// shown for them.
			String ticker = null;
			switch (record.getState()) {
			case DownloadRecord.STATE_FAILED: {
				// The record name fills the format argument of each ticker string resource.
				ticker = owner.context.getResources().getString(R.string.download_failed, record.getName());
				break;
			}
			case DownloadRecord.STATE_DONE: {
				ticker = owner.context.getResources().getString(R.string.download_completed, record.getName());
				break;
			}
			case DownloadRecord.STATE_PAUSED: {
				ticker = owner.context.getResources().getString(R.string.download_paused, record.getName());
				break;
			}
			case DownloadRecord.STATE_STARTED: {
				ticker = owner.context.getResources().getString(R.string.download_started, record.getName());
				break;
			}
			}
			// The title is the record name alone; the state appears only in the ticker and the
			// progress only in the content text.
			String title = record.getName();
			
			// For example, getDownloadedBytes() = 300 and getTotalBytes() = 1200 show 25. A getTotalBytes() of 0 shows 0 instead of
			// dividing by zero.
			String message = record.getTotalBytes() != 0 ? owner.context.getResources().getString(R.string.download_progress, (record.getDownloadedBytes() * 100 / record.getTotalBytes())) : owner.context.getResources().getString(R.string.download_progress, 0L);
			
			// getCreateTime() is the value stored in the CreateTime column.
			long time = record.getCreateTime();
			
			// Apart from a finished download with getType() equal to 2, the content intent stays null
			// and tapping opens nothing.
			PendingIntent intent = null;
			// Only the done state can attach a content intent; the switch has no other cases.
			switch (record.getState()) {
			case DownloadRecord.STATE_DONE: {
				// a finished package download opens the installer
				if (record.getType() == DownloadRecord.TYPE_APK) {
					// Uri.fromFile builds a file URI from getPath(), the finished file's location,
					// not the .tmp path that DownloadService.getTempPath derives from it.
					Uri uri = Uri.fromFile(new File(record.getPath()));
					Intent installer = new Intent(Intent.ACTION_VIEW);
					installer.setDataAndType(uri, "application/vnd.android.package-archive");
					// Request code 0 is shared by every installer intent; intents for the same
					// file URI match, and FLAG_UPDATE_CURRENT refreshes that PendingIntent, while
					// a different path gives a separate one because the data differs.
					intent = PendingIntent.getActivity(owner.context, 0, installer, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				break;
			}
			}
			
			NotificationManager notice = (NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE);
			// A new builder on every update means each notify call fully replaces the previous
			// content under the same id.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(owner.context);
			builder.setAutoCancel(autoCancel);
			builder.setSmallIcon(R.drawable.lite_download_icon);
			builder.setTicker(ticker);
			builder.setContentTitle(title);
			builder.setContentText(message);
			// The timestamp comes from the record's creation time, so it does not move forward as
			// progress updates arrive.
			builder.setWhen(time);
			builder.setContentIntent(intent);
			// notify with an id that is already showing updates that notification in place instead
			// of adding another.
			notice.notify(noticeId, builder.build());
			break;
		}
		}
		
		DownloadController.DownloadCallback callback = owner.callback;
		if (callback != null) {
			
		}
	}
	
	/**
	 * Copy of onDownloadStarted: the ticker, auto-cancel flag and installer intent all come from
	 * record.getState(), so a resumed report whose record is in the paused state shows the paused
	 * ticker.
	 */
	@Override
	public final void onDownloadResumed(DownloadRecord record) {
		// state 6 removes the notification, every other state posts or updates it
		switch (record.getState()) {
		case DownloadRecord.STATE_CANCELLED: {
			// Cancel uses the same URL-hash id as every post, so whichever callback delivers a
			// cancelled record clears the notification.
			int noticeId = record.getUrl().hashCode();
			NotificationManager notice = (NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE);
			notice.cancel(noticeId);
			break;
		}
		default: {
			int noticeId = record.getUrl().hashCode();
			boolean autoCancel = record.getState() == DownloadRecord.STATE_DONE
				|| record.getState() == DownloadRecord.STATE_FAILED;
			
			String ticker = null;
			switch (record.getState()) {
			case DownloadRecord.STATE_FAILED: {
				ticker = owner.context.getResources().getString(R.string.download_failed, record.getName());
				break;
			}
			case DownloadRecord.STATE_DONE: {
				ticker = owner.context.getResources().getString(R.string.download_completed, record.getName());
				break;
			}
			case DownloadRecord.STATE_PAUSED: {
				ticker = owner.context.getResources().getString(R.string.download_paused, record.getName());
				break;
			}
			case DownloadRecord.STATE_STARTED: {
				ticker = owner.context.getResources().getString(R.string.download_started, record.getName());
				break;
			}
			}
			String title = record.getName();
			
			// Multiplying before dividing keeps small fractions: 999 of 1000 bytes gives 99
			// percent, where dividing first would give 0.
			String message = record.getTotalBytes() != 0 ? owner.context.getResources().getString(R.string.download_progress, (record.getDownloadedBytes() * 100 / record.getTotalBytes())) : owner.context.getResources().getString(R.string.download_progress, 0L);
			
			long time = record.getCreateTime();
			
			PendingIntent intent = null;
			// The installer intent needs state and type together: a done record of any other type
			// is posted with no content intent.
			switch (record.getState()) {
			case DownloadRecord.STATE_DONE: {
				// a finished package download opens the installer
				if (record.getType() == DownloadRecord.TYPE_APK) {
					Uri uri = Uri.fromFile(new File(record.getPath()));
					Intent installer = new Intent(Intent.ACTION_VIEW);
					installer.setDataAndType(uri, "application/vnd.android.package-archive");
					intent = PendingIntent.getActivity(owner.context, 0, installer, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				break;
			}
			}
			
			NotificationManager notice = (NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(owner.context);
			builder.setAutoCancel(autoCancel);
			builder.setSmallIcon(R.drawable.lite_download_icon);
			builder.setTicker(ticker);
			builder.setContentTitle(title);
			builder.setContentText(message);
			builder.setWhen(time);
			builder.setContentIntent(intent);
			// Posting happens for every non-cancelled state, including ones without a ticker, so
			// the progress line follows the latest record.
			notice.notify(noticeId, builder.build());
			break;
		}
		}
		
		DownloadController.DownloadCallback callback = owner.callback;
		if (callback != null) {
			
		}
	}
	
	/**
	 * Same handling as onDownloadStarted. The ticker follows record.getState(), not the fact that a pause
	 * was reported.
	 */
	@Override
	public final void onDownloadPaused(DownloadRecord record) {
		// state 6 removes the notification, every other state posts or updates it
		switch (record.getState()) {
		// A cancelled record reported through the paused callback is still cleared here rather
		// than shown as paused.
		case DownloadRecord.STATE_CANCELLED: {
			int noticeId = record.getUrl().hashCode();
			NotificationManager notice = (NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE);
			notice.cancel(noticeId);
			break;
		}
		default: {
			// String.hashCode depends only on the URL text, so the id is the same in every process
			// and across service restarts.
			int noticeId = record.getUrl().hashCode();
			boolean autoCancel = record.getState() == DownloadRecord.STATE_DONE
				|| record.getState() == DownloadRecord.STATE_FAILED;
			
			String ticker = null;
			switch (record.getState()) {
			case DownloadRecord.STATE_FAILED: {
				ticker = owner.context.getResources().getString(R.string.download_failed, record.getName());
				break;
			}
			case DownloadRecord.STATE_DONE: {
				ticker = owner.context.getResources().getString(R.string.download_completed, record.getName());
				break;
			}
			case DownloadRecord.STATE_PAUSED: {
				// Only this branch sets the paused ticker, and it is chosen by state, not by which
				// callback fired.
				ticker = owner.context.getResources().getString(R.string.download_paused, record.getName());
				break;
			}
			case DownloadRecord.STATE_STARTED: {
				ticker = owner.context.getResources().getString(R.string.download_started, record.getName());
				break;
			}
			}
			String title = record.getName();
			
			// When the total is stored as 0, the text shows 0 percent however many bytes have
			// arrived.
			String message = record.getTotalBytes() != 0 ? owner.context.getResources().getString(R.string.download_progress, (record.getDownloadedBytes() * 100 / record.getTotalBytes())) : owner.context.getResources().getString(R.string.download_progress, 0L);
			
			long time = record.getCreateTime();
			
			PendingIntent intent = null;
			switch (record.getState()) {
			case DownloadRecord.STATE_DONE: {
				// a finished package download opens the installer
				if (record.getType() == DownloadRecord.TYPE_APK) {
					Uri uri = Uri.fromFile(new File(record.getPath()));
					Intent installer = new Intent(Intent.ACTION_VIEW);
					installer.setDataAndType(uri, "application/vnd.android.package-archive");
					// For a repeated completion of the same file, FLAG_UPDATE_CURRENT keeps the
					// existing PendingIntent and replaces its extras, of which the installer
					// intent carries none.
					intent = PendingIntent.getActivity(owner.context, 0, installer, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				break;
			}
			}
			
			NotificationManager notice = (NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(owner.context);
			builder.setAutoCancel(autoCancel);
			builder.setSmallIcon(R.drawable.lite_download_icon);
			builder.setTicker(ticker);
			builder.setContentTitle(title);
			builder.setContentText(message);
			builder.setWhen(time);
			builder.setContentIntent(intent);
			// Reposting under the same id after the user dismissed the notification shows it
			// again.
			notice.notify(noticeId, builder.build());
			break;
		}
		}
		
		DownloadController.DownloadCallback callback = owner.callback;
		if (callback != null) {
			
		}
	}
	
	/**
	 * Same handling as onDownloadStarted. The installer intent is only attached when record.getState() is
	 * 4.
	 */
	@Override
	public final void onDownloadCompleted(DownloadRecord record) {
		// state 6 removes the notification, every other state posts or updates it
		switch (record.getState()) {
		case DownloadRecord.STATE_CANCELLED: {
			int noticeId = record.getUrl().hashCode();
			NotificationManager notice = (NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE);
			notice.cancel(noticeId);
			break;
		}
		default: {
			// A completed report for a record whose state is not done gets no installer intent and
			// no auto-cancel flag.
			int noticeId = record.getUrl().hashCode();
			boolean autoCancel = record.getState() == DownloadRecord.STATE_DONE
				|| record.getState() == DownloadRecord.STATE_FAILED;
			
			String ticker = null;
			switch (record.getState()) {
			case DownloadRecord.STATE_FAILED: {
				ticker = owner.context.getResources().getString(R.string.download_failed, record.getName());
				break;
			}
			case DownloadRecord.STATE_DONE: {
				// The completed ticker appears for a done record whichever callback delivers it.
				ticker = owner.context.getResources().getString(R.string.download_completed, record.getName());
				break;
			}
			case DownloadRecord.STATE_PAUSED: {
				ticker = owner.context.getResources().getString(R.string.download_paused, record.getName());
				break;
			}
			case DownloadRecord.STATE_STARTED: {
				ticker = owner.context.getResources().getString(R.string.download_started, record.getName());
				break;
			}
			}
			String title = record.getName();
			
			String message = record.getTotalBytes() != 0 ? owner.context.getResources().getString(R.string.download_progress, (record.getDownloadedBytes() * 100 / record.getTotalBytes())) : owner.context.getResources().getString(R.string.download_progress, 0L);
			
			// The timestamp stays the creation time even on completion.
			long time = record.getCreateTime();
			
			PendingIntent intent = null;
			switch (record.getState()) {
			case DownloadRecord.STATE_DONE: {
				// a finished package download opens the installer
				if (record.getType() == DownloadRecord.TYPE_APK) {
					Uri uri = Uri.fromFile(new File(record.getPath()));
					Intent installer = new Intent(Intent.ACTION_VIEW);
					installer.setDataAndType(uri, "application/vnd.android.package-archive");
					intent = PendingIntent.getActivity(owner.context, 0, installer, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				break;
			}
			}
			
			NotificationManager notice = (NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(owner.context);
			builder.setAutoCancel(autoCancel);
			builder.setSmallIcon(R.drawable.lite_download_icon);
			builder.setTicker(ticker);
			builder.setContentTitle(title);
			builder.setContentText(message);
			builder.setWhen(time);
			builder.setContentIntent(intent);
			// The done notification replaces the in-progress one under the same id, keeping one
			// entry per URL.
			notice.notify(noticeId, builder.build());
			break;
		}
		}
		
		DownloadController.DownloadCallback callback = owner.callback;
		if (callback != null) {
			
		}
	}
	
	/**
	 * Same handling as onDownloadStarted. Auto-cancel depends on record.getState() being 4 or 5.
	 */
	@Override
	public final void onDownloadFailed(DownloadRecord record) {
		// state 6 removes the notification, every other state posts or updates it
		switch (record.getState()) {
		case DownloadRecord.STATE_CANCELLED: {
			int noticeId = record.getUrl().hashCode();
			NotificationManager notice = (NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE);
			notice.cancel(noticeId);
			break;
		}
		default: {
			// A failed record keeps the URL-hash id, so a later start of the same URL overwrites
			// the failed notification.
			int noticeId = record.getUrl().hashCode();
			boolean autoCancel = record.getState() == DownloadRecord.STATE_DONE
				|| record.getState() == DownloadRecord.STATE_FAILED;
			
			String ticker = null;
			switch (record.getState()) {
			case DownloadRecord.STATE_FAILED: {
				// The failed ticker is chosen only when getState() is the failed state.
				ticker = owner.context.getResources().getString(R.string.download_failed, record.getName());
				break;
			}
			case DownloadRecord.STATE_DONE: {
				ticker = owner.context.getResources().getString(R.string.download_completed, record.getName());
				break;
			}
			case DownloadRecord.STATE_PAUSED: {
				ticker = owner.context.getResources().getString(R.string.download_paused, record.getName());
				break;
			}
			case DownloadRecord.STATE_STARTED: {
				ticker = owner.context.getResources().getString(R.string.download_started, record.getName());
				break;
			}
			}
			String title = record.getName();
			
			// A failed download keeps showing the percentage reached before failure, since the
			// byte counts come from the record.
			String message = record.getTotalBytes() != 0 ? owner.context.getResources().getString(R.string.download_progress, (record.getDownloadedBytes() * 100 / record.getTotalBytes())) : owner.context.getResources().getString(R.string.download_progress, 0L);
			
			long time = record.getCreateTime();
			
			PendingIntent intent = null;
			switch (record.getState()) {
			case DownloadRecord.STATE_DONE: {
				// a finished package download opens the installer
				if (record.getType() == DownloadRecord.TYPE_APK) {
					Uri uri = Uri.fromFile(new File(record.getPath()));
					Intent installer = new Intent(Intent.ACTION_VIEW);
					installer.setDataAndType(uri, "application/vnd.android.package-archive");
					intent = PendingIntent.getActivity(owner.context, 0, installer, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				break;
			}
			}
			
			NotificationManager notice = (NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(owner.context);
			builder.setAutoCancel(autoCancel);
			builder.setSmallIcon(R.drawable.lite_download_icon);
			builder.setTicker(ticker);
			builder.setContentTitle(title);
			builder.setContentText(message);
			builder.setWhen(time);
			builder.setContentIntent(intent);
			// A failed record is posted, not cancelled; only the cancelled state calls cancel.
			notice.notify(noticeId, builder.build());
			break;
		}
		}
		
		DownloadController.DownloadCallback callback = owner.callback;
		if (callback != null) {
			
		}
	}
	
	/**
	 * Same handling as onDownloadStarted. The notification is removed only when record.getState() is 6.
	 */
	@Override
	public final void onDownloadCancelled(DownloadRecord record) {
		// state 6 removes the notification, every other state posts or updates it
		switch (record.getState()) {
		case DownloadRecord.STATE_CANCELLED: {
			int noticeId = record.getUrl().hashCode();
			NotificationManager notice = (NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE);
			notice.cancel(noticeId);
			break;
		}
		default: {
			int noticeId = record.getUrl().hashCode();
			boolean autoCancel = record.getState() == DownloadRecord.STATE_DONE
				|| record.getState() == DownloadRecord.STATE_FAILED;
			
			String ticker = null;
			switch (record.getState()) {
			case DownloadRecord.STATE_FAILED: {
				// A cancelled callback carrying a failed record shows the failed ticker, like any
				// other callback would.
				ticker = owner.context.getResources().getString(R.string.download_failed, record.getName());
				break;
			}
			case DownloadRecord.STATE_DONE: {
				ticker = owner.context.getResources().getString(R.string.download_completed, record.getName());
				break;
			}
			case DownloadRecord.STATE_PAUSED: {
				ticker = owner.context.getResources().getString(R.string.download_paused, record.getName());
				break;
			}
			case DownloadRecord.STATE_STARTED: {
				ticker = owner.context.getResources().getString(R.string.download_started, record.getName());
				break;
			}
			}
			String title = record.getName();
			
			// Integer division truncates: 1 of 3 bytes shows 33, and 2 of 3 shows 66.
			String message = record.getTotalBytes() != 0 ? owner.context.getResources().getString(R.string.download_progress, (record.getDownloadedBytes() * 100 / record.getTotalBytes())) : owner.context.getResources().getString(R.string.download_progress, 0L);
			
			long time = record.getCreateTime();
			
			PendingIntent intent = null;
			switch (record.getState()) {
			case DownloadRecord.STATE_DONE: {
				// a finished package download opens the installer
				if (record.getType() == DownloadRecord.TYPE_APK) {
					Uri uri = Uri.fromFile(new File(record.getPath()));
					Intent installer = new Intent(Intent.ACTION_VIEW);
					installer.setDataAndType(uri, "application/vnd.android.package-archive");
					intent = PendingIntent.getActivity(owner.context, 0, installer, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				break;
			}
			}
			
			NotificationManager notice = (NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(owner.context);
			builder.setAutoCancel(autoCancel);
			builder.setSmallIcon(R.drawable.lite_download_icon);
			builder.setTicker(ticker);
			builder.setContentTitle(title);
			builder.setContentText(message);
			builder.setWhen(time);
			builder.setContentIntent(intent);
			// Same notify path as the other five callbacks; only the cancel branch above skips it.
			notice.notify(noticeId, builder.build());
			break;
		}
		}
		
		DownloadController.DownloadCallback callback = owner.callback;
		if (callback != null) {
			
		}
	}
}
