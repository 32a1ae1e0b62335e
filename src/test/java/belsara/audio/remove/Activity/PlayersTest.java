/*
 * Tests the two player screens. VideoPlayerActivity previews a video and saves a silent copy.
 * MuteVideoPlayActivity plays a saved result. Both are started with "path" and "delete" extras,
 * and the tests check play, pause, seeking, the time labels, Back, sharing and confirmed deletion.
 * The save tests first start MainActivity so the ffmpeg asset is in place, then type a name into
 * the save dialog. They wait on the main looper for the background work to finish, and read the
 * result with the real ffprobe.
 */
package belsara.audio.remove.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import belsara.audio.remove.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    private final File dir = Environment.getExternalStorageDirectory();
    /**
     * Saved results are expected in this subfolder of external storage, named "Rem_" plus the
     * typed name plus ".mp4".
     */
    private final File saved = new File(dir, "Audio Remover/AudioRemove");

    /**
     * delete may be "0", "1" or null; setup() takes the activity through create, start and resume,
     * so playback has already begun when the test gets it.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> type, File video, String delete) {
        Intent intent = new Intent().putExtra("path", video.getPath()).putExtra("delete", delete);
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static <T extends Activity> T open(Class<T> type, File video, String delete) {
        return start(type, video, delete).get();
    }

    /**
     * This reads back the drawable resource that the play/pause button was last given, so the icon
     * can be compared with R.drawable ids.
     */
    private static int icon(VideoPlayerActivity player) {
        return shadowOf(player.play_pause.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void previewPlaysPausesSeeksShowsTimeAndStopsOnBack() throws Exception {
        ActivityController<VideoPlayerActivity> screen = start(VideoPlayerActivity.class, Videos.make(dir, "clip.mp4", 2), "1");
        VideoPlayerActivity player = screen.get();
        assertTrue(player.bg_video.isPlaying());
        player.play_pause.performClick();
        assertFalse(player.bg_video.isPlaying());
        assertEquals(R.drawable.play_click, icon(player));
        player.play_pause.performClick();
        assertTrue(player.bg_video.isPlaying());
        assertEquals(R.drawable.pause_click, icon(player));

        ShadowVideoView video = shadowOf(player.bg_video);
        // ShadowVideoView has no decoder, so the duration is set by hand: 125000 ms.
        video.setDuration(125000);
        // The listener is called as if the user had dragged the bar to 65000 ms; the player is
        // expected to seek the view to that position.
        shadowOf(player.player_seek).getOnSeekBarChangeListener().onProgressChanged(player.player_seek, 65000, true);
        assertEquals(65000, player.bg_video.getCurrentPosition());
        // The label timer posts to the main looper; advancing 10 ms of looper time lets it run.
        // 65000 ms is 65 s, which shows as "01:05", and 125000 ms is 125 s, which shows as
        // "02:05".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals("01:05", player.start_time.getText().toString());
        assertEquals("02:05", player.end_time.getText().toString());
        assertEquals(125000, player.player_seek.getMax());

        player.back.performClick();
        // Back has to stop the video view and not just pause it.
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        assertTrue(player.isFinishing());
        screen.pause().stop().destroy();
        // After destroy, the seek handler must hold no pending run callback, so the timer does not
        // outlive the screen.
        assertFalse(player.seekHandler.hasCallbacks(player.run));
    }

    @Test
    public void savedVideoPlayerPlaysItsPathAndStopsOnBack() throws Exception {
        File video = Videos.make(saved, "Rem_clip.mp4", 2);
        ActivityController<MuteVideoPlayActivity> screen = start(MuteVideoPlayActivity.class, video, null);
        MuteVideoPlayActivity player = screen.get();
        ShadowVideoView shadow = shadowOf(player.bg_video);
        assertEquals(video.getPath(), shadow.getVideoPath());
        assertTrue(player.bg_video.isPlaying());
        player.back.performClick();
        assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
        assertTrue(player.isFinishing());
        screen.pause().stop().destroy();
        assertFalse(player.seekHandler.hasCallbacks(player.run));
    }

    @Test
    public void bothPlayersShareTheFile() throws Exception {
        File video = Videos.make(dir, "clip.mp4", 2);
        // Both screens are expected to share and delete the same way, so the same checks loop over
        // both classes.
        for (Class<? extends Activity> type : new Class[] {VideoPlayerActivity.class, MuteVideoPlayActivity.class}) {
            Activity player = open(type, video, "1");
            player.findViewById(R.id.share).performClick();
            Intent chooser = shadowOf(player).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("video/*", send.getType());
            // The shared stream is a file: Uri built from the path.
            assertEquals(Uri.parse("file://" + video.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void bothPlayersDeleteOnlyWhenConfirmed() throws Exception {
        for (Class<? extends Activity> type : new Class[] {VideoPlayerActivity.class, MuteVideoPlayActivity.class}) {
            // The file is made again on each pass because the previous pass deletes it.
            File video = Videos.make(dir, "clip.mp4", 1);
            Activity player = open(type, video, "1");
            player.findViewById(R.id.delete).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Cancel has to close the dialog and leave both the file and the screen in place.
            dialog.findViewById(R.id.cancel).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(video.exists());
            assertFalse(player.isFinishing());

            player.findViewById(R.id.delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
            assertFalse(video.exists());
            assertEquals("File Deleted", ShadowToast.getTextOfLatestToast());
            assertTrue(player.isFinishing());
        }
    }

    /** Types name into the save dialog of a player on source and submits it. */
    private static EditText save(VideoPlayerActivity player, String name) {
        player.save.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog gives the field the id 1, to place the line under it.
        EditText field = dialog.findViewById(1);
        field.setText(name);
        dialog.findViewById(R.id.submit).performClick();
        return field;
    }

    @Test
    public void saveWritesTheVideoWithoutSoundAndOpensIt() throws Exception {
        // Creating MainActivity copies the ffmpeg asset into the app's files folder, where the
        // save runs it.
        Robolectric.buildActivity(MainActivity.class).setup();
        // With "1" the source is expected to remain after saving; with "0" it is expected to be
        // removed.
        for (String delete : new String[] {"0", "1"}) {
            File source = Videos.make(dir, "trimmed.mp4", 2);
            VideoPlayerActivity player = open(VideoPlayerActivity.class, source, delete);
            // The typed name "clip0" or "clip1" becomes Rem_clip0.mp4 or Rem_clip1.mp4 in the
            // saved folder.
            save(player, "clip" + delete);

            // The save runs off the main thread, and await keeps idling the main looper until the
            // next activity has been recorded.
            Videos.await(() -> shadowOf(player).peekNextStartedActivity() != null);
            Intent next = shadowOf(player).getNextStartedActivity();
            File result = new File(saved, "Rem_clip" + delete + ".mp4");
            assertEquals(MuteVideoPlayActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(result.getPath(), next.getStringExtra("path"));
            // ffprobe lists only a video stream, so the AAC audio that Videos.make put in is gone.
            assertEquals("video", Videos.streams(result));
            assertEquals(delete.equals("1"), source.exists());
            assertTrue(player.isFinishing());
        }
    }

    @Test
    public void aSaveThatFfmpegFailsKeepsTheSourceAndSaysSo() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        File source = new File(dir, "broken.mp4");
        // The file holds plain text, which ffmpeg cannot read as video.
        Files.write(source.toPath(), "not a video".getBytes());
        VideoPlayerActivity player = open(VideoPlayerActivity.class, source, "0");
        save(player, "broken");

        // The wait ends on either outcome, so an unexpected success fails the asserts below
        // instead of timing out.
        Videos.await(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(player).peekNextStartedActivity() != null);
        assertEquals("Could not remove the audio", ShadowToast.getTextOfLatestToast());
        // The dialog is expected to close on failure too, with the error shown as a toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(source.exists());
        assertNull(shadowOf(player).getNextStartedActivity());
        assertFalse(player.isFinishing());
    }

    @Test
    public void saveRefusesAnEmptyOrTakenName() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        File taken = Videos.make(saved, "Rem_taken.mp4", 1);
        long size = taken.length();
        VideoPlayerActivity player = open(VideoPlayerActivity.class, Videos.make(dir, "clip.mp4", 1), "1");

        // An empty name and a name whose Rem_ file already exists are both expected to set an
        // error on the field.
        assertNotNull(save(player, "").getError());
        assertNotNull(save(player, "taken").getError());
        // An unchanged length shows that the existing file was not overwritten.
        assertEquals(size, taken.length());
        // The sleep gives any background save time to finish and post. Idling then runs what it
        // posted, so a null next activity means no save ran.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(player).getNextStartedActivity());
    }
}
