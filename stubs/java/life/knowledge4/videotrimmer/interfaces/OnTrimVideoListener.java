// Replaces the trimmer library's OnTrimVideoListener: what K4LVideoTrimmer tells its host.
package life.knowledge4.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {
    void onTrimStarted();

    void getResult(Uri uri);

    void cancelAction();

    void onError(String message);
}
