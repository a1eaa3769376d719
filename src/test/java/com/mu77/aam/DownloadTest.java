/*
 * Drives AppActivity and PlatformSDK under Robolectric through an APK download: the request handed
 * to DownloadManager, progress polling on the main looper, the completion broadcast that opens the
 * installer, and the unknown-sources permission path. Each test builds a fresh activity, starts a
 * download through downloadApk, then changes the shadow request's status and advances the looper
 * clock so polling runs. Results are read from the calls ShadowPlatformSDK records, the toasts
 * shown and the intents started.
 */
package com.mu77.aam;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import org.cocos2dx.lua.ShadowPlatformSDK;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static final String[] INSTALL = {Manifest.permission.REQUEST_INSTALL_PACKAGES};
    private AppActivity activity;
    private DownloadManager downloadManager;

    /** The device's download provider: answers a download's _data column with its destination. */
    public static class Downloads extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Finds the request whose id ends the queried URI, so the row matches what downloadApk
            // asked for; the path of its destination becomes the _data value.
            DownloadManager manager = getContext().getSystemService(DownloadManager.class);
            Uri destination = shadowOf(shadowOf(manager).getRequest(ContentUris.parseId(uri))).getDestination();
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{destination.getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The download provider of newer Android versions, which leaves _data empty. */
    public static class NewerDownloads extends Downloads {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row with a null _data, yet the completion test still expects the same
            // FileProvider URI, so the file must be found some other way.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{null});
            return cursor;
        }
    }

    @Before
    public void startApp() {
        // setup() runs create, start and resume, so AppActivity is fully started before each test.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        downloadManager = activity.getSystemService(DownloadManager.class);
    }

    private ShadowDownloadManager.ShadowRequest downloadApk() {
        // PlatformSDK.id holds the id of the download just enqueued, so the shadow request is
        // fetched right after the call.
        PlatformSDK.downloadApk("https://cdn.example.com/aam.apk", "aam.apk");
        return shadowOf(shadowOf(downloadManager).getRequest(PlatformSDK.id));
    }

    private static void idle(long millis) {
        // idleFor advances the looper clock and runs every task due by then, which is what drives
        // the download polling.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void broadcast(String action, long downloadId) {
        // The extra carries the download id as a long; idle() then delivers the broadcast to
        // registered receivers before anything is asserted.
        activity.sendBroadcast(new Intent(action).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void downloadReportsProgressUntilItSucceeds() {
        ShadowDownloadManager.ShadowRequest request = downloadApk();
        // downloadApk has also opened a screen for result with code 10086, the code the permission
        // tests expect from CheckInstallPack.
        assertEquals(10086, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The APK goes to the app's own external Downloads folder, under the file name it was
        // given.
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "aam.apk");
        assertEquals(apk.getPath(), request.getDestination().getPath());
        assertEquals(Uri.parse("https://cdn.example.com/aam.apk"), request.getUri());

        request.setStatus(DownloadManager.STATUS_RUNNING);
        // Sizes above Integer.MAX_VALUE check that progress is carried as longs: 2,500,000,000 of
        // 3,000,000,000 bytes must reach the callback unchanged.
        request.setTotalSize(3_000_000_000L);
        request.setBytesSoFar(2_500_000_000L);
        // Polling during these 100 ms sees the running status and reports progress; the expected
        // list holds exactly one such line.
        idle(100);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        request.setBytesSoFar(3_000_000_000L);
        idle(1000);

        // Success found by polling reports nothing; download_success comes only from the
        // completion broadcast, as completedDownloadStartsTheInstall shows.
        assertEquals(Arrays.asList("DowloadApk download_start 0", "DowloadApk_Progress 2500000000|3000000000 0"),
                ShadowPlatformSDK.calls());
        // ZERO means no task is left scheduled, so polling has stopped.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void vanishedDownloadFailsOnceAndStopsPolling() {
        downloadApk().setStatus(DownloadManager.STATUS_PENDING);
        idle(300);
        // Once removed, the pending download is no longer found by the poll, which reports
        // download_failed once and schedules nothing more.
        downloadManager.remove(PlatformSDK.id);
        idle(1000);

        assertEquals(Arrays.asList("DowloadApk download_start 0", "DowloadApk download_failed 0"),
                ShadowPlatformSDK.calls());
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void completedDownloadStartsTheInstall() {
        downloadApk().setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Registers Downloads under the authority "downloads", so the query for the finished
        // download is answered with its file path.
        Robolectric.setupContentProvider(Downloads.class, "downloads");

        broadcast(DownloadManager.ACTION_DOWNLOAD_COMPLETE, PlatformSDK.id);

        assertEquals("下载完成！", ShadowToast.getTextOfLatestToast());
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The file path is turned into a content URI of the app's FileProvider, under the download
        // path.
        assertEquals(Uri.parse("content://com.mu77.aam.fileprovider/download/aam.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION;
        // Masking with both flags checks that both are set without requiring that no other flag
        // is.
        assertEquals(flags, install.getFlags() & flags);

        // A second download, this time answered by a provider whose _data is null, must reach the
        // same content URI.
        downloadApk().setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Robolectric.setupContentProvider(NewerDownloads.class, "downloads");
        broadcast(DownloadManager.ACTION_DOWNLOAD_COMPLETE, PlatformSDK.id);

        install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("content://com.mu77.aam.fileprovider/download/aam.apk"), install.getData());
        // Each of the two downloads records one start and one success.
        assertEquals(Arrays.asList("DowloadApk download_start 0", "DowloadApk download_success 0",
                "DowloadApk download_start 0", "DowloadApk download_success 0"), ShadowPlatformSDK.calls());
    }

    @Test
    public void otherBroadcastsStartNoInstall() {
        downloadApk().setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Clears the activities started so far, including the permission screen downloadApk
        // opened, so the asserts see only what the broadcasts cause.
        shadowOf(activity.getApplication()).clearNextStartedActivities();

        // A completion for a different id is ignored, so no install starts.
        broadcast(DownloadManager.ACTION_DOWNLOAD_COMPLETE, PlatformSDK.id + 1);
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        // A notification click only shows a toast; it neither installs nor adds a recorded call.
        broadcast(DownloadManager.ACTION_NOTIFICATION_CLICKED, PlatformSDK.id);
        assertEquals("点击通知了....", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        assertEquals(Arrays.asList("DowloadApk download_start 0"), ShadowPlatformSDK.calls());
    }

    @Test
    public void fileUriResolvesToItsPath() {
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "aam.apk");
        assertEquals(apk.getAbsolutePath(), CompleteReceiver.getFilePathFromUri(activity, Uri.fromFile(apk)));
    }

    @Test
    public void installPermissionIsAskedForWhenMissing() {
        // When installs are already allowed, CheckInstallPack returns true and opens nothing.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        assertTrue(activity.CheckInstallPack());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        // When they are not, it returns false and sends the user to this package's unknown-sources
        // settings with code 10086, without a runtime permission request.
        assertFalse(activity.CheckInstallPack());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.mu77.aam"), settings.intent.getData());
        assertEquals(10086, settings.requestCode);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void refusedInstallPermissionOpensUnknownSourcesSettings() {
        // Request code 111 with a grant does nothing, while a denial opens the same
        // unknown-sources settings.
        activity.onRequestPermissionsResult(111, INSTALL, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        activity.onRequestPermissionsResult(111, INSTALL, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals(Uri.parse("package:com.mu77.aam"), settings.intent.getData());
        assertEquals(10086, settings.requestCode);
    }
}
