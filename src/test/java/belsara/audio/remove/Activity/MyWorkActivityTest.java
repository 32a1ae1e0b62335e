/*
 * Tests MyWorkActivity's list of videos saved under "Audio Remover/AudioRemove" in external
 * storage, and what the screens do when isfromplay is on. The ad stubs never load an ad, so each
 * screen has to go on without one. The first test builds real files with chosen modification
 * times, then checks the order, the files that are left out, the click-through to
 * MuteVideoPlayActivity and the refresh on resume. The @After method turns the static flag off
 * after each test.
 */
package belsara.audio.remove.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import belsara.audio.remove.R;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyWorkActivityTest {
    /**
     * This is the same folder where PlayersTest expects saved results such as Rem_clip0.mp4.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "Audio Remover/AudioRemove");

    @After
    public void adsOff() {
        MainActivity.isfromplay = false;
    }

    @Test
    public void listsSavedVideosNewestFirstAndOpensTheTappedOne() throws Exception {
        File old = Videos.make(saved, "Rem_old.mp4", 1);
        File newest = new File(saved, "Rem_new.mp4");
        File temp = new File(saved, "Rem_temp.mp4");
        // Only the old file is encoded with ffmpeg; the other two are byte copies, so all three
        // are valid videos.
        Files.copy(old.toPath(), newest.toPath());
        Files.copy(old.toPath(), temp.toPath());
        new File(saved, "folder").mkdir();
        old.setLastModified(1000000000000L);
        // Newest gets the later time (2e12 ms against 1e12 ms), so sorting newest first puts it at
        // index 0 whatever the names are.
        newest.setLastModified(2000000000000L);

        ActivityController<MyWorkActivity> controller = Robolectric.buildActivity(MyWorkActivity.class).setup();
        MyWorkActivity activity = controller.get();
        // videos is static on MyWorkActivity. The expected list leaves out Rem_temp.mp4, which is
        // also expected to be deleted, and the subfolder, which is not a video file.
        assertEquals(Arrays.asList(newest.getPath(), old.getPath()), MyWorkActivity.videos);
        assertFalse(temp.exists());
        assertEquals(2, activity.gridview.getAdapter().getCount());

        // A null convertView makes the adapter build a fresh cell; clicking position 0 should open
        // the newest file.
        activity.adapter.getView(0, null, activity.gridview).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(MuteVideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(newest.getPath(), player.getStringExtra("path"));

        newest.delete();
        // After the file is deleted, pausing and resuming is expected to rescan the folder, so the
        // list and the adapter count both drop to one.
        controller.pause().resume();
        assertEquals(Arrays.asList(old.getPath()), MyWorkActivity.videos);
        assertEquals(1, activity.gridview.getAdapter().getCount());
    }

    @Test
    public void fromThePlayStoreEveryScreenGoesOnWithoutAnAd() throws Exception {
        MainActivity.isfromplay = true;
        MyWorkActivity work = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        ViewGroup banner = work.findViewById(R.id.ad_view_container);
        // The banner container is expected to hold an AdView first, even though the stub AdView
        // never loads anything.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        work.back.performClick();
        assertTrue(work.isFinishing());

        File video = Videos.make(saved, "Rem_clip.mp4", 1);
        // "1000" gives the clip a 1 s duration in the media metadata, so the trimmer has a range
        // to show.
        TrimmerActivity trimmer = TrimmerActivityTest.open(video, "1000");
        // With isfromplay on, Next still has to reach VideoPlayerActivity, because no interstitial
        // ever reports as loaded.
        trimmer.next.performClick();
        assertEquals(VideoPlayerActivity.class.getName(),
                shadowOf(trimmer).getNextStartedActivity().getComponent().getClassName());

        Intent intent = new Intent().putExtra("path", video.getPath());
        MuteVideoPlayActivity player = Robolectric.buildActivity(MuteVideoPlayActivity.class, intent).setup().get();
        player.back.performClick();
        assertTrue(player.isFinishing());
    }
}
