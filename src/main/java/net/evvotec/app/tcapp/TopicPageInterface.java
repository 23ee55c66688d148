/*
 * Declares the calls that tab fragments and the comment panel make back into the program page:
 * comment access, paging and sending, video loading and related-video switching, and control of
 * the player title and comment panel. The page implements these methods, and its callers reach the
 * page only through them.
 */
package net.evvotec.app.tcapp;

import net.evvotec.app.tcapp.WebAPIs.datamodel.ProgramListModel;
import net.evvotec.app.tcapp.WebAPIs.datamodel.Video;
import net.evvotec.app.tcapp.adapter.CommentAdapter;

/**
 * What the program page offers the fragments of its tabs and its full-screen comment panel:
 * the shared comments, playing a video, and the comment and player panels.
 */
public interface TopicPageInterface {
    CommentAdapter getCommentAdapter();

    long getCurrentVideoId();

    void loadVideo(long idEpg, String videoUrl, boolean autoStart, boolean isLiveStream, String datePlaying, String videoTitle);

    void updateRelateVideo(ProgramListModel programModel, Video videoModel, boolean play);

    void increaseCommentCount();

    void closeFullscreenCommentPanel();

    void toggleFullscreenCommentPanel();

    void showPlayerTitle();

    void getOlderComment();

    /**
     * @param messageType 0 text, 1 sticker, 2 photo
     * @return whether the message was sent
     */
    boolean sendCommentMessage(String message, int messageType);
}
