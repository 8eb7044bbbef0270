/*
 * Stand-in for JCVideoPlayer 4.x's user-action listener (see JCVideoPlayer).
 */
package fm.jiecao.jcvideoplayer_lib;

/**
 * Stub players here call only onClickStartIcon, onClickStop and onClickStartError, passing setUp's
 * URL and objects.
 */
public interface JCBuriedPoint {
    void onClickStartIcon(String url, Object... objects);

    void onClickStartError(String url, Object... objects);

    void onClickStop(String url, Object... objects);

    void onClickStopFullscreen(String url, Object... objects);

    void onClickResume(String url, Object... objects);

    void onClickResumeFullscreen(String url, Object... objects);

    void onClickSeekbar(String url, Object... objects);

    void onClickSeekbarFullscreen(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onAutoCompleteFullscreen(String url, Object... objects);

    void onEnterFullscreen(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);

    void onTouchScreenSeekVolume(String url, Object... objects);

    void onTouchScreenSeekPosition(String url, Object... objects);
}
