/*
 * Stand-in for android-gif-drawable's AnimationListener (see GifImageView).
 */
package pl.droidsonroids.gif;

public interface AnimationListener {

    void onAnimationCompleted(int loopNumber);
}
