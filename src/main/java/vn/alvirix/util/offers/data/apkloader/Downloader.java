/*
 * Wraps DownloadFileTask with a system notification: it is the task's listener, shows an
 * indeterminate download notification when the task starts, swaps it for a tap-to-install
 * notification on success, and removes it with a toast on failure. Every event is then forwarded
 * to the caller's own listener. The notification manager and builder are created in
 * onDownloadStart, so the later callbacks depend on that one having run first.
 */
package vn.alvirix.util.offers.data.apkloader;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;

import vn.alvirix.util.offers.OfferRequest;
import vn.alvirix.util.offers.data.imageloader.ImageLoader;

public class Downloader implements DownloadFileTask.DownloadEventListener {

	private Context context;

	private DownloadFileTask.DownloadEventListener eventListener;
	
	private DownloadFileTask downloadFileTask;

	private int idLayout;

	private int idProgressBar;

	private int idText;

	private int idIcon;
	
	private int idBtnClose;
	
	private NotificationManager notificationManager;
	
	private RemoteViews contentView;
	
	private int notificationId;

	NotificationCompat.Builder builder;
	
	private ImageLoader imageLoader;

	public Downloader(Context context, DownloadFileTask.DownloadEventListener eventListener, ImageLoader imageLoader) {
		this.context = context;
		this.eventListener = eventListener;
		// getIdentifier looks up resources by name at runtime and returns 0 when the host app has
		// no resource of that name.
		this.idLayout = context.getResources().getIdentifier("notification_progress_layout", "layout", context.getPackageName());
		this.idProgressBar = context.getResources().getIdentifier("pgb_status_progress", "id", context.getPackageName());
		this.idText = context.getResources().getIdentifier("txt_status", "id", context.getPackageName());
		this.idIcon = context.getResources().getIdentifier("status_icon", "id", context.getPackageName());
		this.idBtnClose = context.getResources().getIdentifier("btn_cancel", "id", context.getPackageName());
		
		// Derived from the clock in 100 ms steps, so two Downloaders created within the same step
		// share one notification id.
		this.notificationId =(int) (System.currentTimeMillis() / 100);
		
		this.imageLoader = imageLoader;
	}

	public void startDownload(OfferRequest request) {
		// Only the first call starts a task; the field is never cleared, so later calls on this
		// instance do nothing, even after completion.
		if (downloadFileTask == null) {
			downloadFileTask = new DownloadFileTask(context, request, this);
			
			downloadFileTask.execute();
		}
	}

	@Override
	public void onDownloadStart(OfferRequest request) {
		
		notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(android.R.drawable.stat_sys_download);
		builder.setTicker("Tải file cho: " + request.getOffer().getName());
			
		builder.setLargeIcon(imageLoader.getBitmap(request.getOffer().getIconLink()));
		
		builder.setWhen(System.currentTimeMillis());
		builder.setContentText("Đang trong quá trình tải xuống");
		builder.setContentTitle("Tải file cho: " + request.getOffer().getName());
		// An indeterminate bar; onProgressUpdate only forwards percents and never updates this
		// notification.
		builder.setProgress(0, 0, true);
		
		builder.setAutoCancel(true);
		builder.setOngoing(true);
		
		notificationManager.notify(notificationId, builder.build());
		
		if (eventListener != null)
			eventListener.onDownloadStart(request);
		
	}

	@Override
	public void onProgressUpdate(OfferRequest request, int downloadPercent, String path) {
		
		if (eventListener != null) {
			eventListener.onProgressUpdate(request, downloadPercent, path);
		}
	}

	@Override
	public void onDownloadError(OfferRequest request, DownloadFileTask.ErrorCode errorCode, String path) {
		
		// Uses the manager set in onDownloadStart, which has already run for this task.
		notificationManager.cancel(notificationId);
		Toast.makeText(context, "Tải file không thành công", Toast.LENGTH_SHORT).show();
		
		if (eventListener != null) {
			eventListener.onDownloadError(request, errorCode, path);
		}
	}

	@Override
	public void onDownloadComplete(OfferRequest request, String path) {
		
		// Zero max with indeterminate false removes the progress bar from the notification.
		builder.setProgress(0, 0, false);
		builder.setContentText("Tải thành công, nhấn để cài đặt");

//		Hành động khi click vào notification
		Intent intent = new Intent(Intent.ACTION_VIEW);
      	intent.putExtra("filepath", path);
      	// The APK MIME type makes tapping the notification open the package installer for the
      	// downloaded file.
      	intent.setDataAndType(Uri.fromFile(new File(path)),"application/vnd.android.package-archive");
      	
		// FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so the tap carries this
		// download's path.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,intent, PendingIntent.FLAG_CANCEL_CURRENT);

      	builder.setContentIntent(contentIntent);
      	
      	builder.setAutoCancel(true);
      	// No longer ongoing, so the user can swipe it away, and auto-cancel dismisses it on tap.
      	builder.setOngoing(false);
      	builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
      	
      	notificationManager.notify(notificationId, builder.build());
      	
		
		if (eventListener != null) {
			eventListener.onDownloadComplete(request, path);
		}
	}

}
