/*
 * Lets the user trim the video named by "EXTRA_VIDEO_PATH" with a K4LVideoTrimmer view, then
 * passes a file to VideoPlayerActivity and finishes. The trimmer's maximum is the video's own
 * duration, and its output goes to a TrimVideo folder under the app-name folder on external
 * storage. onTrimStarted shows a progress dialog, which getResult, cancelAction, onError and the
 * next button all cancel. A trimmed result is sent with "delete" set to "0", while the next button
 * and cancelAction send the untouched source with "delete" set to "1". The next button shows a
 * loaded interstitial first and moves on only when it closes.
 */
package belsara.audio.remove.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import belsara.audio.remove.R;

import java.io.File;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class TrimmerActivity extends AppCompatActivity implements OnTrimVideoListener, OnK4LVideoListener {
    /**
     * Each use is null-checked because findViewById returns null when the layout has no timeLine
     * view.
     */
    private K4LVideoTrimmer mVideoTrimmer;
    private ProgressDialog mProgressDialog;
    long timeInMillisec;
    private String folder_path;
    String path;
    int w,h;
    ImageView back,next;
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wrapping the whole body lets any Throwable, checked or not, leave onCreate unchanged
        // through rethrow.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_trimmer);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            loadInterstitial();

            w = getResources().getDisplayMetrics().widthPixels;
            h = getResources().getDisplayMetrics().heightPixels;

            Intent extraIntent = getIntent();
            if (extraIntent != null) {
                // If the extra is absent, path stays null and new File(path) below throws
                // NullPointerException, which the catch passes on through rethrow.
                path = extraIntent.getStringExtra("EXTRA_VIDEO_PATH");
            }

            back = findViewById(R.id.back);
            next = findViewById(R.id.next);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mVideoTrimmer != null) {
                        mVideoTrimmer.pause();
                    }

                    // Both branches perform the same handover of the source file, but the ad
                    // branch defers it until onAdClosed.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                mProgressDialog.cancel();
                                File file = new File(path);
                                Intent intent = new Intent(TrimmerActivity.this, VideoPlayerActivity.class);
                                intent.putExtra("path", file.getAbsolutePath());
                                intent.putExtra("delete", "1");
                                startActivity(intent);
                                finish();
                            }
                        });
                        interstitialAd.show();
                    } else {
                        mProgressDialog.cancel();
                        File file = new File(path);
                        Intent intent = new Intent(TrimmerActivity.this, VideoPlayerActivity.class);
                        intent.putExtra("path", file.getAbsolutePath());
                        intent.putExtra("delete", "1");
                        startActivity(intent);
                        finish();
                    }
                }
            });

            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.trimming_progress));

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // The source is read through a file Uri built from path, while the trimmer below
            // receives Uri.parse(path).
            retriever.setDataSource(this, Uri.fromFile(new File(path)));
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration comes as milliseconds in text, for example "90500". It becomes the trim
            // limit, so the whole length can be kept. A video without one gets 0.
            timeInMillisec = time == null ? 0 : Long.parseLong( time );
            retriever.release();

            folder_path = Environment.getExternalStorageDirectory()
                    + File.separator + getString(R.string.app_name)
                    + File.separator + "TrimVideo";

            File folders = new File(folder_path);
            // The result of mkdirs is not checked, so a failure to create the folder is not
            // reported here.
            if(!folders.exists()){
                folders.mkdirs();
            }

            mVideoTrimmer = findViewById(R.id.timeLine);

            if (mVideoTrimmer != null) {
                // The cast to int holds durations up to Integer.MAX_VALUE ms, about 24.8 days.
                mVideoTrimmer.setMaxDuration((int)timeInMillisec);
                mVideoTrimmer.setOnTrimVideoListener(this);
                mVideoTrimmer.setOnK4LVideoListener(this);
                mVideoTrimmer.setDestinationPath(folder_path);
                mVideoTrimmer.setVideoURI(Uri.parse(path));
                mVideoTrimmer.setVideoInformationVisibility(true);
            }

            setDesign();
        } catch (Throwable th) {
            // rethrow always throws. The throw keyword here only gives Java a statement that
            // ends the catch block.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable unchecked, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // The cast to T is unchecked and erased, so th is thrown exactly as it was caught. At the
        // call site T is inferred as RuntimeException, so onCreate needs no throws clause.
        throw (T) th;
    }

    private void setDesign(){
        RelativeLayout.LayoutParams back_btn = new RelativeLayout.LayoutParams(w * 90/1080, w * 90/1080);
        back_btn.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(back_btn);
        next.setLayoutParams(back_btn);
    }

    @Override
    public void onTrimStarted() {
        mProgressDialog.show();
    }

    /**
     * The trimmer may call back off the main thread, so the dialog, the new activity and finish
     * are posted to the main looper. The Uri's full string form is used as the file path.
     */
    @Override
    public void getResult(final Uri uri) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.cancel();
                File file = new File(String.valueOf(uri));
                Intent intent = new Intent(TrimmerActivity.this, VideoPlayerActivity.class);
                intent.putExtra("path", file.getAbsolutePath());
                intent.putExtra("delete", "0");
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void cancelAction() {
        mProgressDialog.cancel();
        File file = new File(path);
        Intent intent = new Intent(TrimmerActivity.this, VideoPlayerActivity.class);
        intent.putExtra("path", file.getAbsolutePath());
        intent.putExtra("delete", "1");
        startActivity(intent);
        finish();
    }

    @Override
    public void onError(final String message) {
        mProgressDialog.cancel();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TrimmerActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onVideoPrepared() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The ad unit is always set, but a load is requested only when MainActivity.isfromplay is
     * true; otherwise the next button takes the branch with no ad.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        if (MainActivity.isfromplay)
            interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }
}
