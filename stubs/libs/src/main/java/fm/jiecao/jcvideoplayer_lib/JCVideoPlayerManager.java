// Stand-in for JCVideoPlayer (fm.jiecao.jcvideoplayer_lib): JCVideoPlayerManager, which keeps the
// one player that is playing.
package fm.jiecao.jcvideoplayer_lib;

public class JCVideoPlayerManager {
    private static JCVideoPlayer sCurrent;

    public static JCVideoPlayer getCurrentJcvd() {
        return sCurrent;
    }

    public static void setCurrentJcvd(JCVideoPlayer player) {
        sCurrent = player;
    }

    /** Stops the current player, if any. */
    public static void completeAll() {
        JCVideoPlayer current = sCurrent;
        sCurrent = null;
        if (current != null) current.onCompletion();
    }
}
