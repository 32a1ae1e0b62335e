// Replaces the K4LVideoTrimmer library, which is not served here: a small trimmer view built in
// code. It shows the video, takes the range to keep from a start and an end bar, and cuts that
// range out of the source into a new .mp4 file with isoparser.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class K4LVideoTrimmer extends LinearLayout {
    private final VideoView videoView;
    private final TextView info;
    private final SeekBar startBar;
    private final SeekBar endBar;
    private Uri source;
    private String destinationPath;
    private OnTrimVideoListener trimListener;
    private OnK4LVideoListener videoListener;

    public K4LVideoTrimmer(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        info = new TextView(context);
        info.setTextColor(0xFFFFFFFF);
        addView(info);
        startBar = addBar(context);
        endBar = addBar(context);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                pause();
                trimListener.cancelAction();
            }
        });
        Button save = new Button(context);
        save.setText("Save");
        save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        buttons.addView(cancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(save, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(buttons);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (videoListener != null) {
                    videoListener.onVideoPrepared();
                }
            }
        });
    }

    private SeekBar addBar(Context context) {
        SeekBar bar = new SeekBar(context);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start never passes the end: moving one past the other takes the other along.
                if (seekBar == startBar && progress > endBar.getProgress()) {
                    endBar.setProgress(progress);
                } else if (seekBar == endBar && progress < startBar.getProgress()) {
                    startBar.setProgress(progress);
                }
                if (fromUser) {
                    videoView.seekTo(progress);
                }
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(bar);
        return bar;
    }

    private void showRange() {
        int start = startBar.getProgress() / 1000;
        int end = endBar.getProgress() / 1000;
        info.setText(String.format(Locale.US, "Keep %02d:%02d - %02d:%02d (%d s)",
                start / 60, start % 60, end / 60, end % 60, end - start));
    }

    /** The range to keep is at most this long; it starts as the whole of it. */
    public void setMaxDuration(int maxDuration) {
        startBar.setMax(maxDuration);
        endBar.setMax(maxDuration);
        startBar.setProgress(0);
        endBar.setProgress(maxDuration);
        showRange();
    }

    public void setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
    }

    public void setVideoURI(Uri uri) {
        source = uri;
        videoView.setVideoURI(uri);
    }

    public void setVideoInformationVisibility(boolean visible) {
        info.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        videoListener = listener;
    }

    public void pause() {
        videoView.pause();
    }

    private void save() {
        pause();
        trimListener.onTrimStarted();
        final long start = startBar.getProgress();
        final long end = endBar.getProgress();
        final File target = new File(destinationPath, "trim_" + System.currentTimeMillis() + ".mp4");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    cut(new File(source.getPath()), target, start, end);
                    trimListener.getResult(Uri.parse(target.getPath()));
                } catch (Exception e) {
                    target.delete();
                    trimListener.onError(e.getMessage());
                }
            }
        }).start();
    }

    /** Copies the samples of every track that lie from startMs to endMs into target. */
    private static void cut(File source, File target, long startMs, long endMs) throws Exception {
        // isoparser reads only MP4 files, which open with an "ftyp" box; on others it may never end.
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(source)) {
            if (in.read(head) < head.length || !"ftyp".equals(new String(head, 4, 4, "US-ASCII"))) {
                throw new IOException(source.getName() + " is not an MP4 video");
            }
        }
        Movie movie = MovieCreator.build(source.getAbsolutePath());
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new ArrayList<Track>());
        for (Track track : tracks) {
            movie.addTrack(new CroppedTrack(track, sampleAt(track, startMs), sampleAt(track, endMs)));
        }
        Container container = new DefaultMp4Builder().build(movie);
        try (FileOutputStream out = new FileOutputStream(target)) {
            container.writeContainer(out.getChannel());
        }
    }

    /** The first sample of track that starts at or after ms. */
    private static long sampleAt(Track track, long ms) {
        long[] durations = track.getSampleDurations();
        long timescale = track.getTrackMetaData().getTimescale();
        long time = 0;
        int sample = 0;
        // Unlike the library's cut, which moves its start and end to sync samples when a track has
        // them, this stub cuts at the first sample at or after the time. For example, with
        // timescale 12800 and samples 512 ticks long, ms 1000 stops at sample 25, because 25×512
        // is 12800, which equals 1000×12800/1000.
        while (sample < durations.length && time * 1000 < ms * timescale) {
            time += durations[sample++];
        }
        return sample;
    }
}
