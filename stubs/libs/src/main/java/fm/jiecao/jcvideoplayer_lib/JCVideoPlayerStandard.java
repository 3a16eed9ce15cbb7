// Stand-in for JCVideoPlayer (fm.jiecao.jcvideoplayer_lib): JCVideoPlayerStandard, the standard
// player, whose title is the first of setUp's objects. Subclasses give the layout (getLayoutId).
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;

public class JCVideoPlayerStandard extends JCVideoPlayer {
    public String title = "";

    public JCVideoPlayerStandard(Context context) {
        super(context);
    }

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        title = objects != null && objects.length > 0 ? String.valueOf(objects[0]) : "";
    }
}
