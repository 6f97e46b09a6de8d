// Stand-in for the app's fork of the jiecao player, newJCVideoPlayerStandard: a plain stand-in
// without playback. It keeps the play-time listener with its index and the advert map list, and
// shows the thumbnail like JCVideoPlayerStandard; since nothing plays, the listener is never called.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;
import java.util.Map;

public class newJCVideoPlayerStandard extends JCVideoPlayerStandard {
    private JCVideoPlayer.iPlayTimeBack playTimeBack;
    private int playTimeIndex;
    private List<Map<String, String>> mapList;

    public newJCVideoPlayerStandard(Context context) {
        super(context);
    }

    public newJCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPlayTimeLister(JCVideoPlayer.iPlayTimeBack playTimeBack, int index) {
        this.playTimeBack = playTimeBack;
        this.playTimeIndex = index;
    }

    public void setMapList(List<Map<String, String>> mapList) {
        this.mapList = mapList;
    }

    public void setUp(String url, int screen, String title) {
        super.setUp(url, screen, title);
    }
}
