// Stand-in for the jiecao video player's JCVideoPlayer: a plain stand-in with no playback (no media
// renderer is rebuilt here). setUp starts nothing, so currentState stays 0 (normal);
// releaseAllVideos has nothing playing to stop.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class JCVideoPlayer extends FrameLayout {

    /** Reports the play position of the player at the index given with the listener. */
    public interface iPlayTimeBack {
        void onPlayTimeBack(int index, String currentTime);
    }

    public int currentState;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(String url, int screen, Object... objects) {
    }

    public static void releaseAllVideos() {
    }
}
