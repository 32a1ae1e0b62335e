/*
 * Runs an ffmpeg binary in the background to write a copy of a video that keeps its video stream
 * and drops its audio, then reports to the VideoPlayerActivity that started it. onPostExecute
 * passes on the output path, or null when ffmpeg did not exit with 0.
 */
package belsara.audio.remove.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import belsara.audio.remove.Activity.VideoPlayerActivity;
import belsara.audio.remove.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CreateVideo extends AsyncTask<Void, Void, Boolean> {

    Context mContext;
    String VideoPath;
    String fileName;
    String opath;
    String folder_path;


    public CreateVideo(Context context,String videoPath, String file){

        folder_path= Environment.getExternalStorageDirectory() +"/"+ context.getResources().getString(R.string.app_name)+"/AudioRemove";
        mContext=context;
        VideoPath=videoPath;
        fileName=file;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Any earlier output with the same name is deleted first; for fileName "clip" the output
        // is the folder path plus Rem_clip.mp4.
        opath= folder_path+ File.separator+"Rem_"+fileName+".mp4";
        File f=new File(opath);
        if(f.exists()){
            f.delete();
        }
        // -vcodec copy keeps the video stream without re-encoding, and -an leaves out the audio.
        String[] cmd = new String[]{
                getFFmpeg(mContext), "-i", VideoPath, "-vcodec", "copy",  "-an", opath
        };
        Process process = null;
        int exitValue = -1;
        try {
            process = Runtime.getRuntime().exec(cmd);
            // ffmpeg logs its progress to stderr; reading it to the end keeps a full pipe from
            // stopping ffmpeg before it exits.
            InputStream log = process.getErrorStream();
            while (log.read(new byte[4096]) != -1) {
            }
            // Polls without sleeping until isProcessCompleted reports an exit, so exitValue below
            // cannot throw.
            while(!isProcessCompleted(process)){

            }
            exitValue = process.exitValue();
        } catch (IOException e) {
            Log.e("ERROR_", e.toString());
        } finally {
            destroyProcess(process);
        }
        // Only a run that ffmpeg ends with 0 has written opath; a failed start or run gives false.
        return exitValue == 0;
    }

    public static void destroyProcess(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
    /**
     * Process.exitValue throws IllegalThreadStateException while the process still runs, so a
     * returned value means it has ended; a null process counts as ended.
     */
    public static boolean isProcessCompleted(final Process process) {
        if (process == null) return true;

        try {
            process.exitValue();
            return true;

        } catch (final IllegalThreadStateException e) {
            return false;
        }
    }
    @Override
    protected void onPreExecute() {

        Log.e("Create","Start");
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean b) {

        Log.e("Create","End");
        // A failed run hands on no path.
        ((VideoPlayerActivity)mContext).Complete(b ? opath : null);

        super.onPostExecute(b);
    }

    /**
     * The binary is looked for as ffmpeg inside the app's private files directory; if exec cannot
     * start it, the IOException leaves exitValue at -1 and the task returns false.
     */
    public String getFFmpeg(Context mContext) {
        return getFilesDirectory(mContext).getAbsolutePath() + File.separator + "ffmpeg";
    }
    public File getFilesDirectory(Context mContext) {
        return mContext.getFilesDir();
    }

}
