/*
 * Robolectric drives MainActivity through its lifecycle and button clicks, and reads what it
 * started from the shadow activity's recorded intents. The tests cover the ffmpeg copy into the
 * app's files folder, the installer check behind the static isfromplay flag, and the picker
 * intent. They also cover how picker results are handled for cancelled, file: and content:
 * answers, and the My Work button. Because isfromplay is static and outlives each activity, the
 * test that turns it on sets it back itself.
 */
package belsara.audio.remove.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import belsara.audio.remove.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startInstallsFFmpegAndLeavesAdsOffOutsideThePlayStore() {
        // setup() runs onCreate, so installFFmpeg has already copied the asset and made it
        // executable before these checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        File ffmpeg = new File(activity.getFilesDir(), "ffmpeg");
        assertTrue(ffmpeg.isFile());
        assertTrue(ffmpeg.canExecute());
        // Robolectric's package manager records no installer for the app here, so the comparison
        // with the Play Store name is false.
        assertFalse(MainActivity.isfromplay);
    }

    @Test
    public void installedFromThePlayStoreAsksForAds() {
        // The package name has to be the one getPackageName() returns in onCreate, or the
        // installer lookup finds nothing and the flag stays false.
        RuntimeEnvironment.getApplication().getPackageManager()
                .setInstallerPackageName("belsara.audio.remove", "com.android.vending");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MainActivity.isfromplay);
        // The flag is static, so it is turned off again here; otherwise later tests in the same
        // run would start with ads on.
        MainActivity.isfromplay = false;
    }

    @Test
    public void pickedVideoGoesToTheTrimmer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The video lands in external storage, and the content: check below expects its Movies
        // subfolder under that same directory.
        File video = Videos.make(Environment.getExternalStorageDirectory(), "picked.mp4", 2);

        activity.findViewById(R.id.select_video).performClick();
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("video/*", picker.getType());

        // A cancelled result makes onActivityResult return early, so nothing is started.
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        // A file: Uri skips the MediaStore lookup, and its path is passed on unchanged in
        // EXTRA_VIDEO_PATH.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent trimmer = shadow.getNextStartedActivity();
        assertEquals(TrimmerActivity.class.getName(), trimmer.getComponent().getClassName());
        assertEquals(video.getPath(), trimmer.getStringExtra("EXTRA_VIDEO_PATH"));

        // A content: Uri is looked up in MediaStore's DATA column, which the media provider fills.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, "picked.mp4");
        // The row carries only a display name, so the provider picks the folder and may alter the
        // name; that is why only the prefix and the suffix are checked.
        Uri content = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(content));
        String path = shadow.getNextStartedActivity().getStringExtra("EXTRA_VIDEO_PATH");
        // The path is the failure message, so a mismatch shows what the lookup returned.
        assertTrue(path, path.startsWith(video.getParent() + "/Movies/picked") && path.endsWith(".mp4"));
    }

    @Test
    public void myWorkOpensMyWorkActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.my_work).performClick();
        assertEquals(MyWorkActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
