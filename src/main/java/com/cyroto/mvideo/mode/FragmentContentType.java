/*
 * Lists the kinds of video list a screen can show, each with a Chinese title. VideoListPresenter
 * loads only Collection, Watched, UserPublish and Tag.
 */
package com.cyroto.mvideo.mode;

/**
 * 视频列表的内容类型; des 为标题
 */
public enum FragmentContentType {
    Collection("我的收藏"), Watched("观看历史"), Subscribe("我的关注"), UserPublish("发布的视频"), Tag("标签"), Detail("视频");

    private String des;

    FragmentContentType(String des) {
        this.des = des;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
