/*
 * Tests TrimmerActivity on top of the K4LVideoTrimmer stub. open registers the video's duration
 * with Robolectric's metadata retriever, or leaves it unregistered, and starts the screen. control
 * picks the stub's child views by position. The tests check that Save cuts the chosen range into
 * TrimVideo and hands it on with delete "0", that Next and Cancel hand on the untrimmed source
 * with "1", and that a cut failure shows the stub's error message as a toast.
 */
package belsara.audio.remove.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import belsara.audio.remove.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrimmerActivityTest {
    private final File dir = Environment.getExternalStorageDirectory();

    /** Opens the trimmer on video, whose length the media framework gives as ffprobe reads it, or not at all (null). */
    static TrimmerActivity open(File video, String milliseconds) {
        if (milliseconds != null) {
            // Robolectric's retriever returns only metadata registered for a data source; the
            // source is keyed by the file: Uri of the video.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.fromFile(video)), MediaMetadataRetriever.METADATA_KEY_DURATION, milliseconds);
        }
        Intent intent = new Intent().putExtra("EXTRA_VIDEO_PATH", video.getPath());
        return Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
    }

    /**
     * The stub adds the trimmer's children in this order: 0 video view, 1 info text, 2 start bar,
     * 3 end bar, 4 button row with Cancel at 0 and Save at 1.
     */
    private static View control(TrimmerActivity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.timeLine)).getChildAt(index);
    }

    private static Intent awaitPlayer(TrimmerActivity activity) throws Exception {
        Videos.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        return player;
    }

    @Test
    public void saveCutsTheChosenRangeIntoTrimVideo() throws Exception {
        File video = Videos.make(dir, "source.mp4", 6);
        // The registered duration is the length ffprobe measures, in milliseconds; for example 6.0
        // s becomes "6000", so the bars span 0 to 6000.
        TrimmerActivity activity = open(video, String.valueOf(Math.round(Videos.seconds(video) * 1000)));
        ((SeekBar) control(activity, 2)).setProgress(1000);
        ((SeekBar) control(activity, 3)).setProgress(3000);
        ((ViewGroup) control(activity, 4)).getChildAt(1).performClick();

        // The cut runs on a background thread started by the stub, so the test waits until the
        // player screen is recorded.
        Intent player = awaitPlayer(activity);
        File trimmed = new File(player.getStringExtra("path"));
        assertEquals(new File(dir, "Audio Remover/TrimVideo"), trimmed.getParentFile());
        // "0" marks the trimmed copy; PlayersTest expects a source passed with "0" to be removed
        // after saving.
        assertEquals("0", player.getStringExtra("delete"));
        // The bars keep 1000 to 3000 ms, which is 2 s. The 0.2 s tolerance allows for the cut
        // landing on sample boundaries.
        assertEquals(2.0, Videos.seconds(trimmed), 0.2);
        assertTrue(Videos.streams(trimmed).contains("video"));
    }

    @Test
    public void nextAndCancelHandOnTheUntrimmedSource() throws Exception {
        File video = Videos.make(dir, "source.mp4", 2);
        // Pass 0 uses the Next button with no duration registered; pass 1 uses the stub's Cancel
        // button, index 0 in the row.
        for (int skip = 0; skip < 2; skip++) {
            // The first screen opens on a video whose metadata gives no duration.
            TrimmerActivity activity = open(video, skip == 0 ? null : "2000");
            View control = skip == 0 ? activity.findViewById(R.id.next) : ((ViewGroup) control(activity, 4)).getChildAt(0);
            control.performClick();
            Intent player = awaitPlayer(activity);
            assertEquals(video.getPath(), player.getStringExtra("path"));
            // The untrimmed source goes on with "1", which PlayersTest expects to leave the source
            // in place after saving.
            assertEquals("1", player.getStringExtra("delete"));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void aSourceThatCannotBeCutShowsTheError() throws Exception {
        File broken = new File(dir, "broken.mp4");
        Files.write(broken.toPath(), "not a video".getBytes());
        // A duration is registered so the bars span 6000 ms. The cut then fails at the stub's
        // "ftyp" check before isoparser reads the file.
        TrimmerActivity activity = open(broken, "6000");
        ((ViewGroup) control(activity, 4)).getChildAt(1).performClick();

        Videos.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // The stub passes the exception message, which is the file name plus " is not an MP4
        // video", to onError, and the activity shows it as the toast.
        assertEquals("broken.mp4 is not an MP4 video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
