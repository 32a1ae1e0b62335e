// Replaces the trimmer library's OnK4LVideoListener: told when the video is ready to play.
package life.knowledge4.videotrimmer.interfaces;

public interface OnK4LVideoListener {
    void onVideoPrepared();
}
