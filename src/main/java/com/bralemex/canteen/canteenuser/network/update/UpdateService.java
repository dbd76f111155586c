/*
 * Downloads an app package from the URL given in the intent, shows progress in a notification,
 * then opens the system installer and stops itself. onStartCommand admits each URL once through a
 * locked set, download runs the request on OkHttp's thread and reports through a listener that
 * updates the notification, and finishDownload drops the URL and stops the service once the set is
 * empty. The main thread and the download threads share only that set, which is why every access
 * to it holds its lock.
 */
package com.bralemex.canteen.canteenuser.network.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载新版本安装包(Intent extra "apkUrl")，通知栏显示进度，下载完成后交给系统安装器，然后停止。
 * 同一地址正在下载时再次启动不会重复下载。
 */
public class UpdateService extends Service {
    /**
     * Notifications go to one low-importance channel created in onCreate, so progress updates make
     * no sound.
     */
    private static final String CHANNEL_ID = "app_update";

    /*正在下载的地址；主线程和下载线程都会访问，所以加锁*/
    private final Set<String> downloading = new HashSet<>();
    private final OkHttpClient client = new OkHttpClient();
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O; on older systems the builder's channel id is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra gives a null URL, which is treated like an empty one.
        String apkUrl = intent == null ? null : intent.getStringExtra("apkUrl");
        boolean start;
        synchronized (downloading) {
            // Set.add returns false for a URL already present, so a second start for the same
            // address does not download again.
            start = !TextUtils.isEmpty(apkUrl) && downloading.add(apkUrl);
            // When nothing was started and no download is running, the service stops at once
            // instead of staying alive idle.
            if (!start && downloading.isEmpty()) {
                stopSelf();
            }
        }
        if (start) {
            download(apkUrl);
        }
        // START_NOT_STICKY means a killed service is not restarted, so a download cut off that way
        // is not resumed.
        return START_NOT_STICKY;
    }

    private void download(final String apkUrl) {
        File dir = getExternalFilesDir(null);
        // The file name comes from the URL's hash, so the same URL always writes the same file,
        // overwriting any earlier copy; internal storage is used when external files are not
        // available.
        final File apkFile = new File(dir != null ? dir : getFilesDir(), "canteen_" + Math.abs(apkUrl.hashCode()) + ".apk");
        // The notification id also comes from the URL's hash, so each download keeps updating its
        // own notification.
        final int notifyId = apkUrl.hashCode();
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setOnlyAlertOnce(true);
        final UpdateDownloadListener listener = new UpdateDownloadListener() {
            @Override
            public void onStarted() {
                notificationManager.notify(notifyId, builder.setContentText("正在下载新版本")
                        .setProgress(100, 0, false).setOngoing(true).build());
            }

            @Override
            public void onProgressChanged(int progress, String downloadUrl) {
                notificationManager.notify(notifyId, builder.setContentText("正在下载新版本 " + progress + "%")
                        .setProgress(100, progress, false).build());
            }

            @Override
            public void onFinished(float completeSize, String downloadUrl) {
                notificationManager.cancel(notifyId);
                Intent install = new Intent(Intent.ACTION_VIEW);
                // From Android N a file: URI may not be passed to another app, so a content URI
                // from the FileProvider is used, whose authority must match the one declared for
                // that provider.
                Uri apk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? FileProvider.getUriForFile(UpdateService.this, getPackageName() + ".fileprovider", apkFile)
                        : Uri.fromFile(apkFile);
                install.setDataAndType(apk, "application/vnd.android.package-archive");
                // NEW_TASK is needed to start an activity from a service, and the read grant lets
                // the installer open the content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(install);
                finishDownload(downloadUrl);
            }

            @Override
            public void onFailure() {
                notificationManager.notify(notifyId, builder.setSmallIcon(android.R.drawable.stat_notify_error)
                        .setContentText("新版本下载失败").setProgress(0, 0, false).setOngoing(false).build());
                // The URL is removed even after a failure, so a later start can try the same
                // address again.
                finishDownload(apkUrl);
            }
        };
        // The first notification is posted on the calling thread before the request is queued, so
        // it shows 0% at once.
        listener.onStarted();
        client.newCall(new Request.Builder().url(apkUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                long done = 0;
                try {
                    // A non-success status or a missing body is turned into an IOException so it
                    // takes the same failure path as a network error.
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server gives no length; then progress stays 0
                    // and the bar does not move until the download finishes.
                    long total = body.contentLength();
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(apkFile);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        int lastProgress = 0;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            // The multiply is done in long, so big files do not overflow; 512000
                            // bytes done of 2048000 gives 25.
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            // Only a rise in percent posts a notification, so there are at most
                            // 100 updates however many reads happen.
                            if (progress > lastProgress) {
                                lastProgress = progress;
                                listener.onProgressChanged(progress, apkUrl);
                            }
                        }
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    listener.onFailure();
                    // Returning here keeps onFinished from running after onFailure, so the
                    // installer never opens a failed download.
                    return;
                } finally {
                    // The body is closed on success and on failure alike, which frees the
                    // connection.
                    if (body != null) {
                        body.close();
                    }
                }
                listener.onFinished(done, apkUrl);
            }
        });
    }

    /**
     * Removal and the empty check run under the same lock as onStartCommand, so the set cannot
     * change between them.
     */
    private void finishDownload(String apkUrl) {
        synchronized (downloading) {
            downloading.remove(apkUrl);
            if (downloading.isEmpty()) {
                stopSelf();
            }
        }
    }
}
