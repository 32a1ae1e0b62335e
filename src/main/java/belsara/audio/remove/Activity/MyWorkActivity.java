/*
 * Shows the files in the AudioRemove folder, which sits under the app-name folder on external
 * storage, as a grid ordered newest first, and opens a tapped entry in MuteVideoPlayActivity.
 * getFromSdcard clears and refills the static videos list, the same list object that was passed to
 * MyWorkAdapter. onResume rescans the folder and notifies the adapter, so the grid is rebuilt each
 * time the screen returns. An anchored adaptive banner fills the ad container, and its ad is
 * loaded only when MainActivity.isfromplay is true.
 */
package belsara.audio.remove.Activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import belsara.audio.remove.Adapter.MyWorkAdapter;
import belsara.audio.remove.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MyWorkActivity extends AppCompatActivity {

    GridView gridview;
    int w,h;
    MyWorkAdapter adapter;
    Typeface font;
    TextView title;
    ImageView back;

    /**
     * Static, so the list outlives this activity, and any code that reads MyWorkActivity.videos
     * sees the same entries.
     */
    public static ArrayList<String> videos = new ArrayList<>();

    String folder_name;
    File[] listFile = null;
    AdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_work);

        // The completion callback is empty, and loadBanner runs right away without waiting for
        // initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        adContainerView.addView(adView);
        loadBanner();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A path relative to the external storage root; getFromSdcard resolves it.
        folder_name = getResources().getString(R.string.app_name) + "/" + "AudioRemove";

        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        gridview=findViewById(R.id.gridview);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        videos.clear();
        getFromSdcard();
        adapter=new MyWorkAdapter(this, videos);
        gridview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        try {
            font = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.otf");
            title.setTypeface(font);

        } catch (Exception e) {
            e.toString();
        }

        setLayout();
    }

    void setLayout(){
        RelativeLayout.LayoutParams back_btn = new RelativeLayout.LayoutParams(w * 90/1080, w * 90/1080);
        back_btn.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(back_btn);
    }


    /**
     * onResume also runs right after onCreate, so the folder is scanned twice on first launch;
     * later calls pick up changes made elsewhere, such as a delete in the player.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getFromSdcard();
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds videos from scratch, and it stays empty if the folder does not exist. Entries whose
     * names contain "temp" are deleted rather than listed. Subfolders are skipped.
     */
    public void getFromSdcard() {
        videos.clear();
        File file = new File(Environment.getExternalStorageDirectory(), folder_name);
        if (file.isDirectory()) {
            listFile = file.listFiles();
            // null when the folder cannot be listed, for example without the storage permission.
            if (listFile == null) {
                listFile = new File[0];
            }
            // Newest files first
            Arrays.sort(listFile, new Comparator<File>() {
                @Override
                public int compare(File file, File file2) {
                    // Sorts by descending lastModified, so times 900 and 500 put the 900 file
                    // first. Explicit comparisons avoid the int overflow that subtracting two long
                    // values could cause.
                    if(file.lastModified()>file2.lastModified()){
                        return -1;

                    }
                    else if(file.lastModified()<file2.lastModified()){
                        return 1;
                    }
                    else{
                        return 0;
                    }

                }
            });

            for(int i=0;i<listFile.length;i++){
                // Any name containing "temp", such as "clip_temp.mp4", is deleted whether or not
                // it is a file, and the result of delete is ignored.
                if (listFile[i].getName().contains("temp")) {
                    listFile[i].delete();
                }else{
                    if (listFile[i].isFile()) {
                        videos.add(listFile[i].getAbsolutePath());
                    }
                }
            }
        }
    }

    public void preview(int position) {
        Intent intent = new Intent(getApplicationContext(), MuteVideoPlayActivity.class);
        // position indexes videos directly, so it must follow the same order the adapter shows.
        intent.putExtra("path", videos.get(position));
        startActivity(intent);
    }

    private void loadBanner() {
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        if (MainActivity.isfromplay)
            adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * The adaptive banner needs its width in dp, so the width in pixels is divided by density:
     * 1080 px at density 2.625 gives 411 dp after truncation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
