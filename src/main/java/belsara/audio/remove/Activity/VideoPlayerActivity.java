/*
 * Plays the video whose path arrives in the "path" extra and offers play/pause, seeking, share,
 * delete and save on top of it. A Handler loop started in onCreate keeps the clock labels and seek
 * bar in step with playback. Save asks for a name, checks that the target file is free, starts a
 * CreateVideo task with the source path and that name, and shows a progress dialog. Complete then
 * either stays on this screen or hands the result path to next, which may delete the source, opens
 * MuteVideoPlayActivity and finishes. Every size is scaled from a 1080-pixel-wide design by the
 * screen width.
 */
package belsara.audio.remove.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import belsara.audio.remove.R;
import belsara.audio.remove.async.CreateVideo;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class VideoPlayerActivity extends AppCompatActivity {
    VideoView bg_video;
    /**
     * Frame grabbed near the start of the video in onCreate, shown as the video background while
     * paused; it stays null if the frame grab fails.
     */
    Bitmap bitmap;
    /**
     * Read once in onCreate and used by every size formula, so sizes follow the screen at
     * start-up.
     */
    int screenWidth, screenHeight;
    /**
     * new_url is the source path from the "path" extra; deletePathVideo is the "delete" extra that
     * next compares with "0"; the other three are filled by the save dialog.
     */
    String new_url, deletePathVideo, output_path, filePrefix, folder_path;
    ImageView share, play_pause, delete, back, save;
    Typeface font;
    TextView title, start_time, end_time;
    LinearLayout play_lay;
    RelativeLayout unt, center_lay;
    SeekBar player_seek;
    Handler seekHandler = new Handler();
    String folder_name;

    /**
     * Re-enters seekUpdation each time the handler fires, which keeps the update loop going.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };
    /**
     * Shown while the audio is being removed; Complete or next dismisses it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        // With a 720-pixel-wide screen, a 90-unit design size becomes 90 * 720 / 1080 = 60 pixels.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        bg_video = findViewById(R.id.bg_video);
        folder_name = getResources().getString(R.string.app_name);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        back = findViewById(R.id.back);
        save = findViewById(R.id.save);
        title = findViewById(R.id.title);
        unt = findViewById(R.id.unt);
        center_lay = findViewById(R.id.center_lay);
        play_lay = findViewById(R.id.play_lay);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        play_pause = findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);
        Bundle extras = getIntent().getExtras();
        // The source starts playing at once; there is no separate prepare step here.
        new_url = extras.getString("path");
        deletePathVideo = extras.getString("delete");
        bg_video.setVideoPath(new_url);
        bg_video.start();

        // Starts the update loop early; each pass re-reads duration and position, so readings
        // taken before the video is ready are soon replaced.
        seekUpdation();

        mProgressDialog = new ProgressDialog(VideoPlayerActivity.this);
        // Not cancelable, so back or an outside tap cannot hide it while the task runs.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Removing...");

        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On finish the icon returns to play and the bar to zero, so the next tap restarts
                // playback.
                play_pause.setImageResource(R.drawable.play_click);
                player_seek.setProgress(0);
            }
        });
        try {
            font = Typeface.createFromAsset(getAssets(), "Montserrat-Light.otf");
            title.setTypeface(font);
            start_time.setTypeface(font);
            end_time.setTypeface(font);
        } catch (Exception e) {
            e.toString();
        }

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDialogDesign();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bg_video.pause();
                play_pause.setImageResource(R.drawable.play_click);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + new File(new_url).getAbsolutePath()));
                startActivity(Intent.createChooser(share, "Share bg_video"));
            }
        });

        play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the still frame that onPause set, so the live video shows again.
                bg_video.setBackgroundDrawable(null);
                if (bg_video.isPlaying()) {
                    bg_video.pause();
                    play_pause.setImageResource(R.drawable.play_click);
                } else {
                    bg_video.start();
                    play_pause.setImageResource(R.drawable.pause_click);
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDesign();
            }
        });

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(new_url);
            // getFrameAtTime takes microseconds, so 1000 asks for the frame at about 1 ms.
            bitmap = retriever.getFrameAtTime(1000);
            retriever.release();
        } catch (Exception e) {
            e.toString();
        }

        player_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // seekUpdation sets progress from code every 10 ms, which also reaches this
                // callback with fromUser false; only drags by the user seek the video.
                if (fromUser) {
                    bg_video.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Runs after all views are found, because it sets layout params on them.
        setLayout();
    }

    /**
     * Builds the name dialog for saving; playback pauses first so the video does not run behind
     * the dialog.
     */
    private void saveDialogDesign() {
        bg_video.pause();
        play_pause.setImageResource(R.drawable.play_click);
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.savevideo_dialog);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        TextView title;

        // Integer math truncates: on a 720-wide screen this is 922 * 720 / 1080 = 614 by 555 * 720
        // / 1080 = 370 pixels.
        RelativeLayout.LayoutParams mainLay_lay = new RelativeLayout.LayoutParams(922 * screenWidth / 1080,
                555 * screenWidth / 1080);
        mainLay.setLayoutParams(mainLay_lay);

        title = dialog.findViewById(R.id.title);

        // Opens the keyboard with the dialog so the name can be typed straight away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        final ImageView cancel, submit, myView;
        final EditText entertext;
        cancel = dialog.findViewById(R.id.cancel);
        submit = dialog.findViewById(R.id.submit);
        entertext = dialog.findViewById(R.id.entertext);
        myView = dialog.findViewById(R.id.myView);

        RelativeLayout.LayoutParams entertext_lay = new RelativeLayout.LayoutParams(855 * screenWidth / 1080,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        entertext_lay.addRule(RelativeLayout.CENTER_IN_PARENT);
        entertext_lay.setMargins(60 * screenWidth / 1080, 0 * screenWidth / 1080,
                60 * screenWidth / 1080, 0 * screenWidth / 1080);
        entertext.setLayoutParams(entertext_lay);
        // Id used below to place the underline view beneath the text field
        entertext.setId(1);

        RelativeLayout.LayoutParams myView_lay = new RelativeLayout.LayoutParams(855 * screenWidth / 1080,
                32 * screenHeight / 1920);
        myView_lay.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The negative top margin pulls the underline up by 60 pixels on a 1080-wide screen so it
        // sits close under the text field.
        myView_lay.setMargins(50 * screenWidth / 1080, -60 * screenWidth / 1080,
                50 * screenWidth / 1080, 0 * screenWidth / 1080);
        myView_lay.addRule(RelativeLayout.BELOW, 1);
        myView.setLayoutParams(myView_lay);

        RelativeLayout.LayoutParams cancel_ok = new RelativeLayout.LayoutParams(270 * screenWidth / 1080,
                93 * screenWidth / 1080);
        cancel_ok.addRule(RelativeLayout.CENTER_IN_PARENT);
        // One params object serves both buttons, so they share the same size and centering rule.
        submit.setLayoutParams(cancel_ok);
        cancel.setLayoutParams(cancel_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is taken as typed; an empty name is refused below and the dialog stays
                // open.
                filePrefix = entertext.getText().toString();

                if (!filePrefix.isEmpty()) {
                    folder_path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + File.separator + "AudioRemove";

                    // A name of "clip" gives folder_path + "/Rem_clip.mp4", the path checked for
                    // an existing file below.
                    output_path = folder_path + File.separator + "Rem_" + filePrefix + ".mp4";

                    File f = new File(output_path);
                    File folder = new File(folder_path);
                    // The folder is created before the existence check, so the check and later
                    // writes have a parent directory.
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    // A taken name leaves the dialog open with an error, so no existing file is
                    // overwritten by this step.
                    if (f.exists()) {
                        entertext.setError("Already Exit. Please change File Name...");
                    } else {
                        folder_path = Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + "AudioRemove";
                        // CreateVideo gets the source path and the raw prefix, not output_path.
                        CreateVideo createVideo = new CreateVideo(VideoPlayerActivity.this, new_url, filePrefix);
                        // Runs asynchronously; this handler goes on to pause playback and swap the
                        // name dialog for the progress dialog.
                        createVideo.execute();
                        play_pause.setImageResource(R.drawable.play_click);
                        bg_video.pause();
                        dialog.dismiss();
                        // The dialog was made non-cancelable in onCreate, so it stays up until
                        // Complete or next() dismisses it.
                        mProgressDialog.show();
                    }
                } else {
                    entertext.setError("Please Provide any name.... you can't save file....");
                    entertext.setFocusable(true);
                }
            }
        });

        dialog.show();
    }

    /**
     * Confirms deletion of the source file; yes deletes and leaves the screen, no only closes the
     * dialog.
     */
    private void dialogDesign() {
        bg_video.pause();
        play_pause.setImageResource(R.drawable.play_click);

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dailog);

        ImageView yes, no;

        yes = dialog.findViewById(R.id.submit);
        no = dialog.findViewById(R.id.cancel);

        // On a 1080-wide screen each button is 308 by 118 pixels; both share this params object.
        RelativeLayout.LayoutParams no_yes = new RelativeLayout.LayoutParams(308 * screenWidth / 1080,
                118 * screenWidth / 1080);
        no_yes.addRule(RelativeLayout.CENTER_IN_PARENT);
        yes.setLayoutParams(no_yes);
        no.setLayoutParams(no_yes);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        mainLay.setLayoutParams(new RelativeLayout.LayoutParams(914 * screenWidth / 1080,
                584 * screenWidth / 1080));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The toast shows only when the delete succeeds; the screen is left either way.
                if (new File(new_url).delete()) {
                    Toast.makeText(VideoPlayerActivity.this, "File Deleted", Toast.LENGTH_SHORT).show();
                }
                // Leaves through onBackPressed, which also stops playback before the activity
                // closes.
                onBackPressed();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onPause() {
        // Pausing here and showing the stored frame keeps a still image in the view while the
        // activity is hidden.
        bg_video.pause();
        bg_video.setBackgroundDrawable(new BitmapDrawable(bitmap));
        play_pause.setImageResource(R.drawable.play_click);
        super.onPause();
    }

    /**
     * Sizes the toolbar icons, play button and video view from the screen width and swaps in a
     * scaled seek bar thumb.
     */
    void setLayout() {
        RelativeLayout.LayoutParams back_lay = new RelativeLayout.LayoutParams(90 * screenWidth / 1080,
                90 * screenWidth / 1080);
        back_lay.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(back_lay);

        RelativeLayout.LayoutParams save_lay = new RelativeLayout.LayoutParams(90 * screenWidth / 1080,
                90 * screenWidth / 1080);
        save_lay.addRule(RelativeLayout.CENTER_IN_PARENT);
        save.setLayoutParams(save_lay);

        RelativeLayout.LayoutParams delete_share_lay = new RelativeLayout.LayoutParams(90 * screenWidth / 1080,
                90 * screenWidth / 1080);
        delete_share_lay.addRule(RelativeLayout.CENTER_IN_PARENT);
        delete.setLayoutParams(delete_share_lay);
        share.setLayoutParams(delete_share_lay);

        RelativeLayout.LayoutParams play_lay = new RelativeLayout.LayoutParams(65 * screenWidth / 1080,
                66 * screenWidth / 1080);
        play_lay.addRule(RelativeLayout.CENTER_IN_PARENT);
        play_pause.setLayoutParams(play_lay);

        // The video area is almost square: 1032 by 1042 design units, both scaled by width, so it
        // keeps its shape on any screen.
        RelativeLayout.LayoutParams bg_video_lay = new RelativeLayout.LayoutParams(1032 * screenWidth / 1080,
                1042 * screenWidth / 1080);
        bg_video_lay.addRule(RelativeLayout.CENTER_IN_PARENT);
        bg_video.setLayoutParams(bg_video_lay);

        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_thumb);
        player_seek.setThumb(new BitmapDrawable(getResources(), createThumb(thumb)));
    }

    /**
     * Formats milliseconds as minutes and leftover seconds: 125000 ms gives 2 minutes and 125 -
     * 120 = 5 seconds, shown as "02:05".
     */
    public void seekUpdation() {
        String hms = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getDuration())
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()))
        );

        end_time.setText(hms);
        // Max and progress are both in milliseconds, so drag positions pass straight to seekTo.
        player_seek.setMax(bg_video.getDuration());

        hms = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()),
                TimeUnit.MILLISECONDS.toSeconds(bg_video.getCurrentPosition()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()))
        );

        start_time.setText(hms);
        player_seek.setProgress(bg_video.getCurrentPosition());
        // Each call queues the next run about 10 ms later through run, so the single call in
        // onCreate starts an update loop for the clock labels and the seek bar; onDestroy ends it.
        seekHandler.postDelayed(run, 10);
    }

    @Override
    protected void onDestroy() {
        // Ends the update loop that seekUpdation keeps posting.
        seekHandler.removeCallbacks(run);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Stops and releases playback before the activity is popped.
        bg_video.stopPlayback();
        super.onBackPressed();
    }

    /**
     * Scales the thumb to a square whose side uses only its height: a 60-pixel-high image on a
     * 1440-wide screen becomes 1440 * 60 / 1080 = 80 by 80.
     */
    public Bitmap createThumb(Bitmap t) {
        return Bitmap.createScaledBitmap(t, screenWidth * t.getHeight() / 1080,
                screenWidth * t.getHeight() / 1080, true);
    }

    /**
     * Forwards to next(); path is the file that MuteVideoPlayActivity will play, or null when
     * ffmpeg failed, which keeps this screen and its source.
     */
    public void Complete(String path) {
        // Failure keeps this screen and its source file, and leaves the saved name free to try
        // again.
        if (path == null) {
            mProgressDialog.dismiss();
            Toast.makeText(this, "Could not remove the audio", Toast.LENGTH_SHORT).show();
            return;
        }
        next(path);
    }

    /**
     * Dismisses the progress dialog, removes the source only when the "delete" extra is "0", then
     * opens MuteVideoPlayActivity with the result path.
     */
    public void next(String path) {
        mProgressDialog.dismiss();
        if (deletePathVideo.equals("0")) {
            new File(new_url).delete();
        }
        Intent in = new Intent(VideoPlayerActivity.this, MuteVideoPlayActivity.class);
        in.putExtra("path", path);
        startActivity(in);
        // Finishing removes this screen from the back stack, so back from the next screen does not
        // return to a source that may be deleted.
        finish();
    }
}
