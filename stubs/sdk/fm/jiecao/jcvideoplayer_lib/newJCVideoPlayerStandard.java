// Stand-in for the app's fork of the jiecao player, newJCVideoPlayerStandard: a plain stand-in
// without playback. It shows the thumbnail like JCVideoPlayerStandard; since nothing plays, the
// play-time listener and the advert map list it is given are not kept.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;
import java.util.Map;

public class newJCVideoPlayerStandard extends JCVideoPlayerStandard {

    public newJCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPlayTimeLister(JCVideoPlayer.iPlayTimeBack playTimeBack, int index) {
    }

    public void setMapList(List<Map<String, String>> mapList) {
    }

    public void setUp(String url, int screen, String title) {
        super.setUp(url, screen, title);
    }
}
