/*
 * Stand-in for JCVideoPlayer 4.x's standard user-action listener (see JCVideoPlayer).
 */
package fm.jiecao.jcvideoplayer_lib;

public interface JCBuriedPointStandard extends JCBuriedPoint {
    void onClickBlank(String url, Object... objects);

    void onClickBlankFullscreen(String url, Object... objects);
}
