/*
 * snapshot() asks the navigator to show the share dialog, then posts the drawing to the main
 * looper, so the capture runs on a later pass rather than inside the caller's call. The background
 * and content are drawn into one bitmap and written to one fixed file in the app cache. That file
 * goes to the callback as a FileProvider URI whose authority is the package name plus
 * AUTHORITY_SUFFIX. Each snapshot overwrites the last file.
 */
package com.belronor.android.framework.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.belronor.android.framework.log.ALog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture of a screen's content over the background behind it and keeps it as a PNG
 * that other apps may read. The share dialog (10035) shows while it is made; the caller
 * dismisses it when the picture is ready.
 */
public class SnapshotManager {
    private static final String AUTHORITY_SUFFIX = ".snapshots";

    /**
     * Hears that the picture is ready.
     */
    public interface SnapshotCallback {
        void onSnapshotReady(Uri snapshotUri);
    }

    private final Activity mActivity;
    private final WSIAppComponentsProvider mComponentsProvider;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SnapshotManager(Activity activity, WSIAppComponentsProvider componentsProvider) {
        mActivity = activity;
        mComponentsProvider = componentsProvider;
    }

    public void snapshot(final View content, final View background, final SnapshotCallback callback) {
        mComponentsProvider.getNavigator().showDialog(10035);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Math.max(1, ...) keeps the bitmap at least 1x1, since a view not yet laid out
                // measures 0, which Bitmap.createBitmap rejects.
                Bitmap picture = Bitmap.createBitmap(Math.max(1, content.getWidth()), Math.max(1, content.getHeight()),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(picture);
                int[] contentAt = new int[2];
                int[] backgroundAt = new int[2];
                content.getLocationInWindow(contentAt);
                background.getLocationInWindow(backgroundAt);
                canvas.save();
                // Shifts the canvas by the background's window position minus the content's, so
                // the part behind the content lines up under it; background at (0, 0) and content
                // at (0, 120) give (0, -120).
                canvas.translate(backgroundAt[0] - contentAt[0], backgroundAt[1] - contentAt[1]);
                background.draw(canvas);
                canvas.restore();
                content.draw(canvas);
                File file = new File(new File(mActivity.getCacheDir(), "snapshots"), "snapshot.png");
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    ALog.e.tagMsg(this, "The snapshot cannot be written: ", e);
                    // On a failed write the dialog is dismissed here and the callback never runs.
                    mComponentsProvider.getNavigator().dismissDialog(10035);
                    return;
                }
                callback.onSnapshotReady(FileProvider.getUriForFile(mActivity,
                        mActivity.getPackageName() + AUTHORITY_SUFFIX, file));
            }
        });
    }
}
