/*
 * Plays one video file named by the "path" extra, with a seek bar, elapsed and total time labels,
 * and buttons to share or delete that file. onCreate starts playback and the refresh loop of
 * seekUpdation and run, which keeps the seek bar and both labels in step with the VideoView. A
 * still frame grabbed near the start covers the video whenever the activity pauses, and the play
 * button clears it again. Leaving goes through onBackPressed, which shows a loaded interstitial
 * first and finishes only when it closes; the ad is requested only when MainActivity.isfromplay is
 * true. Every size is scaled from screen width against a 1080-pixel design width.
 */
package belsara.audio.remove.Activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import belsara.audio.remove.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class MuteVideoPlayActivity extends AppCompatActivity {
    /**
     * w is the screen width in pixels and is the base for every size built in setLayout,
     * dialogDesign and createThumb.
     */
    int w,h;
    ImageView share,delete,back,play_pause;
    TextView title,start_time,end_time;
    RelativeLayout unt;
    VideoView bg_video;
    String new_url;
    /**
     * Created while the activity is constructed on the main thread, so run executes on the UI
     * thread, where the views may be touched.
     */
    Handler seekHandler = new Handler();
    SeekBar player_seek;
    Typeface font;
    RelativeLayout center_lay;
    LinearLayout play_lay;
    /**
     * Holds the still frame from onCreate and stays null if extraction throws.
     */
    Bitmap bitmap;
    String folder_path;
    InterstitialAd interstitialAd;
    public static ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mute_video_play);

        loadInterstitial();

        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bg_video = findViewById(R.id.bg_video);

        progress = new ProgressDialog(this);
        progress.setMessage("Removing...");
        progress.setCancelable(false);

        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        unt = findViewById(R.id.unt);
        center_lay = findViewById(R.id.center_lay);
        play_lay = findViewById(R.id.play_lay);
        start_time = findViewById(R.id.start_time);
        end_time = findViewById(R.id.end_time);
        play_pause = findViewById(R.id.play_pause);
        player_seek = findViewById(R.id.player_seek);

        // The launching intent must carry a "path" extra with a file path, and this same string is
        // used for playback, frame extraction, sharing and deletion.
        new_url = getIntent().getExtras().getString("path");
        bg_video.setVideoPath(new_url);
        bg_video.start();

        // Starts a refresh loop that re-posts itself through run every 10 ms, until onDestroy.
        seekUpdation();

        // On completion the icon goes back to play, so the next tap on play_pause calls start
        // again.
        bg_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play_pause.setImageResource(R.drawable.play_click);
                player_seek.setProgress(0);
            }
        });

        // If the font asset fails to load, the exception is ignored and the labels keep the
        // default typeface.
        try {
            font = Typeface.createFromAsset(getAssets(), "Montserrat-Light.otf");
            title.setTypeface(font);
            start_time.setTypeface(font);
            end_time.setTypeface(font);
        } catch (Exception e) {
            e.toString();
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
            public void onClick(View v) {
                // Removes the still frame that onPause puts over the video, so the playing picture
                // is visible again.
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
            public void onClick(View v) {
                dialogDesign();
            }
        });

        // getFrameAtTime takes microseconds, so 1 * 1000 asks for the frame near 1 ms; on any
        // failure bitmap stays unset.
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(new_url);
            bitmap = mediaMetadataRetriever.getFrameAtTime(1 * 1000);
            mediaMetadataRetriever.release();
        } catch (Exception e) {
            e.toString();
        }

        player_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // seekUpdation calls setProgress on every tick, which also reaches this listener
                // with fromUser false; without this check each tick would seek the video to its
                // own position.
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

        setLayout();
    }

    /**
     * Pauses playback and asks for confirmation. Submit deletes the file at new_url, shows a toast
     * only when delete returns true, and then leaves through onBackPressed either way. Cancel only
     * dismisses, so the video stays paused.
     */
    private void dialogDesign() {
        bg_video.pause();
        play_pause.setImageResource(R.drawable.play_click);
        final Dialog dialog = new Dialog(MuteVideoPlayActivity.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_dailog);
        ImageView submit = dialog.findViewById(R.id.submit);
        ImageView cancel = dialog.findViewById(R.id.cancel);

        //Size
        RelativeLayout.LayoutParams btns = new RelativeLayout.LayoutParams(w * 226 / 1080, w * 88 / 1080);
        btns.addRule(RelativeLayout.CENTER_IN_PARENT);
        // One LayoutParams object is shared by both buttons, so both get the same size and
        // centring.
        submit.setLayoutParams(btns);
        cancel.setLayoutParams(btns);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        // Integer math multiplies before dividing: at w = 720 the body is 720*932/1080 = 621 by
        // 374 and each button 150 by 58.
        RelativeLayout.LayoutParams main = new RelativeLayout.LayoutParams(w * 932 / 1080, w * 561 / 1080);
        mainLay.setLayoutParams(main);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                File file = new File(new_url);
                if (file.delete()) {
                    Toast.makeText(MuteVideoPlayActivity.this, "File Deleted", Toast.LENGTH_SHORT).show();
                }
                MuteVideoPlayActivity.this.onBackPressed();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Pauses playback and shows the still frame in place of the video surface, before
     * super.onPause runs.
     */
    @Override
    protected void onPause() {
        bg_video.pause();
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        bg_video.setBackgroundDrawable(drawable);
        play_pause.setImageResource(R.drawable.play_click);
        super.onPause();
    }

    /**
     * Sizes the controls from w alone. At w = 1440 the back, delete and share buttons are 120 by
     * 120, play_pause is 86 by 88, and the video box is 1376 by 1389.
     */
    void setLayout(){
        RelativeLayout.LayoutParams back_btn = new RelativeLayout.LayoutParams(w * 90/1080, w * 90/1080);
        back_btn.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(back_btn);

        RelativeLayout.LayoutParams delete_share_btn = new RelativeLayout.LayoutParams(w * 90/1080, w * 90/1080);
        delete_share_btn.addRule(RelativeLayout.CENTER_IN_PARENT);
        delete.setLayoutParams(delete_share_btn);
        share.setLayoutParams(delete_share_btn);

        RelativeLayout.LayoutParams playlay = new RelativeLayout.LayoutParams(w * 65/1080, w * 66/1080);
        playlay.addRule(RelativeLayout.CENTER_IN_PARENT);
        play_pause.setLayoutParams(playlay);

        RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(w * 1032/1080, w * 1042/1080);
        center.addRule(RelativeLayout.CENTER_IN_PARENT);
        bg_video.setLayoutParams(center);

        // The thumb image is decoded from resources and rescaled by createThumb before being set
        // on the seek bar.
        Bitmap rawCircleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_thumb);
        Bitmap circleBitmap = createThumb(rawCircleBitmap);
        player_seek.setThumb(new BitmapDrawable(getResources(), circleBitmap));
    }

    /**
     * Reads the duration and the current position on each tick and formats both as mm:ss. For
     * 125400 ms, toMinutes gives 2 and toSeconds gives 125; 125 - 120 = 5, so the label is
     * "02:05". Minutes do not wrap at 60, so 3700000 ms shows "61:40". The seek bar max is the
     * duration, and its progress is the position in milliseconds.
     */
    public void seekUpdation() {

        String time = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration()), TimeUnit.MILLISECONDS.toSeconds(bg_video.getDuration()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getDuration())) );
        end_time.setText(time);

        player_seek.setMax(bg_video.getDuration());

        String start = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition()), TimeUnit.MILLISECONDS.toSeconds(bg_video.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bg_video.getCurrentPosition())));
        start_time.setText(start);
        player_seek.setProgress(bg_video.getCurrentPosition());
        // Each tick posts the next one 10 ms later, about 100 refreshes a second, and it keeps
        // going while paused because onPause does not remove it.
        seekHandler.postDelayed(run, 10);
    }

    /**
     * A single instance is kept in a field so that onDestroy can pass the same object to
     * removeCallbacks.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            seekUpdation();
        }
    };

    @Override
    protected void onDestroy() {
        // Ends the refresh loop that seekUpdation keeps posting.
        seekHandler.removeCallbacks(run);
        super.onDestroy();
    }

    /**
     * The listener is set just before show, so closing the ad stops playback and finishes the
     * activity. With no ad loaded, playback stops and normal back handling runs. The back button
     * and a confirmed delete both come through here.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    bg_video.stopPlayback();
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            bg_video.stopPlayback();
            super.onBackPressed();
        }
    }

    /**
     * Both sides are taken from the bitmap's height, so the result is square: a 48-pixel-high
     * image at w = 720 becomes 720*48/1080 = 32 by 32.
     */
    public Bitmap createThumb(Bitmap mBitmap) {
        int width = w * mBitmap.getHeight() / 1080;
        int height = w * mBitmap.getHeight() / 1080;
        return Bitmap.createScaledBitmap(mBitmap, width, height, true);
    }

    public void Complete(String video_path) {
        next(video_path);
    }

    /**
     * Opens a fresh instance of this activity for video_path and finishes the current one, so it
     * is removed from the back stack.
     */
    public void next(String video_path) {
        Intent intent = new Intent(MuteVideoPlayActivity.this, MuteVideoPlayActivity.class);
        intent.putExtra("path", video_path);
        startActivity(intent);
        finish();
    }

    /**
     * The ad unit is always set, but a load is requested only when the flag is set; otherwise
     * isLoaded stays false and onBackPressed takes the plain path.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        if (MainActivity.isfromplay)
            interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

}
