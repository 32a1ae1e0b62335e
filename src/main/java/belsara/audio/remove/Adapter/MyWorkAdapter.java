/*
 * Supplies a list view with one row per path string, where each row shows the path loaded as a
 * thumbnail and is sized and spaced in proportion to the screen width. A tap on a row hands its
 * position back to the hosting MyWorkActivity. The list is held by reference, so getCount and
 * getView read whatever it holds when the view asks.
 */
package belsara.audio.remove.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import belsara.audio.remove.Activity.MyWorkActivity;
import belsara.audio.remove.R;

import java.util.ArrayList;

public class MyWorkAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> image;
    LayoutInflater inflater = null;


    public MyWorkAdapter(Context context, ArrayList<String> m) {
        mContext = context;
        image = m;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {

        return image.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A recycled row is reused as it is, so every size, margin and image below is set again on
        // each call, not only when the row is inflated.
        if (vi == null)
            vi = inflater.inflate(R.layout.mywork_adapter, null);

        RelativeLayout mainLayout = vi.findViewById(R.id.mainLay);
        RoundedImageView img_icon = vi.findViewById(R.id.image);
        ImageView play_icon=vi.findViewById(R.id.play_icon);
        final ImageView thumb_bg=vi.findViewById(R.id.video_thumb_bg);

        img_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);

        int w = mContext.getResources().getDisplayMetrics().widthPixels;
        int h = mContext.getResources().getDisplayMetrics().heightPixels;

        RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Sizes are scaled from a 1080-pixel-wide layout; on a 720-pixel screen ht is 720*50/1080
        // = 33, since integer division rounds down.
        int ht=(w * 50)/1080;

        // Every row gets a top gap, and only the last also gets one below it, so the list ends
        // with the same spacing it uses between rows.
        if(position==image.size()-1){
            ll.setMargins(0,ht,0,ht);
        }
        else{
            ll.setMargins(0,ht,0,0);
        }


        mainLayout.setLayoutParams(ll);

        RelativeLayout.LayoutParams thumb_bg_lay = new RelativeLayout.LayoutParams((w * 1002)/1080, (w * 508)/1080);
        thumb_bg_lay.addRule(RelativeLayout.CENTER_IN_PARENT);
        thumb_bg.setLayoutParams(thumb_bg_lay);

        RelativeLayout.LayoutParams image_lay = new RelativeLayout.LayoutParams((w * 1002)/1080, (w * 508)/1080);
        image_lay.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_icon.setLayoutParams(image_lay);
        img_icon.setCornerRadius((w * 15)/1080);

        RelativeLayout.LayoutParams play_icon_lay = new RelativeLayout.LayoutParams((w * 96)/1080,(w * 96)/1080);
        play_icon_lay.addRule(RelativeLayout.CENTER_IN_PARENT);
        play_icon.setLayoutParams(play_icon_lay);


        final String imagePath = image.get(position);
        Glide.with(mContext).load(imagePath).crossFade().error(R.mipmap.ic_launcher).into(img_icon);

        // The click casts the adapter's context, so the adapter must be built with a
        // MyWorkActivity context or a tap throws ClassCastException.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((MyWorkActivity) mContext).preview(position);

            }
        });


        return vi;
    }

}
