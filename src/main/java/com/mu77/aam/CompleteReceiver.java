/*
 * Handles DownloadManager broadcasts. When the download whose id equals PlatformSDK.id finishes,
 * it resolves the downloaded APK to a file path, tells the Lua game side, and launches the package
 * installer; a notification click only shows a toast. getFilePathFromUri turns content: and file:
 * URIs into absolute paths, which the install intent then wraps. Any exception during handling
 * sends download_failed to the game.
 */
package com.mu77.aam;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

public class CompleteReceiver extends BroadcastReceiver {
    private static final String TAG = "PlatformSDK";
    /**
     * Looked up again on each completion broadcast rather than kept from an earlier one.
     */
    private DownloadManager downloadManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                Toast.makeText(context, "下载完成！", Toast.LENGTH_LONG).show();
                // Defaults to 0 when the extra is missing, which then matches only a
                // PlatformSDK.id of 0.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // The toast above shows for every finished download, but only the tracked one goes
                // on to install.
                if(downloadId == PlatformSDK.id) {
                    Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                    String uriString = getFilePathFromUri(context,uri);
                    if (TextUtils.isEmpty(uriString)) {
                        // 新版系统的_data列为空，改从下载记录的本地Uri取路径
                        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                        // If the query finds no row, uriString stays empty, the File construction
                        // below throws, and the catch reports download_failed.
                        if (cursor.moveToFirst())
                            uriString = getFilePathFromUri(context, Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))));
                        cursor.close();
                    }

                    System.out.println("-----------------------CompleteReceiver 转换后----路径uriString = " + uriString);
                    //android7.0文件安装问题
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    // Needed because the receiver starts the installer from a plain Context, not
                    // from an Activity.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // 授予临时读取权限
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // From Android 7.0 a file: URI cannot be handed to another app, so the path is
                    // wrapped through the FileProvider whose authority is
                    // PlatformSDK.fileprovider. A file outside that provider's configured paths
                    // makes getUriForFile throw, and the catch reports download_failed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        File file = new File(uriString);
                        Uri apkUri = FileProvider.getUriForFile(context, PlatformSDK.fileprovider, file);
                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    } else {
                        installIntent.setDataAndType(Uri.fromFile(new File(uriString)), "application/vnd.android.package-archive");
                    }

                    // Success is reported before the installer starts; if startActivity then
                    // throws, the catch also sends download_failed.
                    PlatformSDK.LuaGameCallback("DowloadApk", "download_success", 0);
                    context.startActivity(installIntent);
                }

            } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                Toast.makeText(context, "点击通知了....", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            PlatformSDK.LuaGameCallback("DowloadApk", "download_failed", 0);
        }
    }

    //从Uri中解析出文件的绝对路径
    public static String getFilePathFromUri(Context context,Uri uri) {
        String scheme = uri.getScheme();
        String uriString = null;
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // This constant is the generic _data column, so it also reads providers other than
            // images, such as downloads, that expose that column.
            String[] fileProjection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, fileProjection, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(fileProjection[0]);
                if (cursor.moveToFirst() && columnIndex >= 0)
                    uriString = cursor.getString(columnIndex);
                cursor.close();
            }
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            File file = new File(uri.getPath());
            uriString = file.getAbsolutePath();
        }
        return uriString;
    }
}
