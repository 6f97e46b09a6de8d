// Stand-in for the jiecao video player's JCVideoPlayer: a plain stand-in with no playback (no media
// renderer is rebuilt here). It keeps the URL, screen and extra values given to setUp and its state
// stays CURRENT_STATE_NORMAL (0); releaseAllVideos has nothing playing to stop.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class JCVideoPlayer extends FrameLayout {

    /** Reports the play position of the player at the index given with the listener. */
    public interface iPlayTimeBack {
        void onPlayTimeBack(int index, String currentTime);
    }

    public static final int CURRENT_STATE_NORMAL = 0;

    public int currentState = CURRENT_STATE_NORMAL;
    protected String url = "";
    protected int currentScreen;
    protected Object[] objects;

    public JCVideoPlayer(Context context) {
        super(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(String url, int screen, Object... objects) {
        this.url = url;
        this.currentScreen = screen;
        this.objects = objects;
        this.currentState = CURRENT_STATE_NORMAL;
    }

    public static void releaseAllVideos() {
    }
}
