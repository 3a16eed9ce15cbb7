package com.cyroto.mvideo.widget.easyrecyclerview.adapter;

import com.cyroto.mvideo.widget.videoplayer.VideoPlayerManager;

/**
 * The paging footer of a list of inline players: clearing the list also stops the player that
 * plays in it.
 */
public class MultipleVideoPlayerManager extends DefaultEventDelegate {

    public MultipleVideoPlayerManager(RecyclerArrayAdapter adapter) {
        super(adapter);
    }

    @Override
    public void clear() {
        super.clear();
        VideoPlayerManager.INSTANCE.reset();
    }
}
