package belsara.audio.remove.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import belsara.audio.remove.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's start: picks a video for TrimmerActivity, or opens MyWorkActivity. It also puts the
 * ffmpeg program that CreateVideo runs in place.
 */
public class MainActivity extends AppCompatActivity {

    private static final int PICK_VIDEO = 1;

    /**
     * True when the app was installed from the Play Store; the other screens ask for ads only then.
     */
    public static boolean isfromplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        isfromplay = "com.android.vending".equals(getPackageManager().getInstallerPackageName(getPackageName()));
        installFFmpeg();

        findViewById(R.id.select_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                startActivityForResult(intent, PICK_VIDEO);
            }
        });

        findViewById(R.id.my_work).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MyWorkActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_VIDEO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = getPath(data.getData());
        if (path != null) {
            Intent intent = new Intent(this, TrimmerActivity.class);
            intent.putExtra("EXTRA_VIDEO_PATH", path);
            startActivity(intent);
        }
    }

    /**
     * A file: Uri is its own path; a content: Uri is looked up in MediaStore's DATA column.
     */
    private String getPath(Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Copies the asset "ffmpeg" to getFilesDir()/ffmpeg, where CreateVideo runs it, once.
     */
    private void installFFmpeg() {
        File ffmpeg = new File(getFilesDir(), "ffmpeg");
        if (ffmpeg.exists()) {
            return;
        }
        try (InputStream in = getAssets().open("ffmpeg"); OutputStream out = new FileOutputStream(ffmpeg)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e("ERROR_", e.toString());
            ffmpeg.delete();
            return;
        }
        ffmpeg.setExecutable(true);
    }
}
