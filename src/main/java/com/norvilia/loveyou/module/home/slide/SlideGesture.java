/*
 * A touch gesture that also exposes the SlideMover it moves.
 */
package com.norvilia.loveyou.module.home.slide;

import com.dalriria.uikit.feature.features.pullrefresh.gesture.TouchGesture;

public interface SlideGesture extends TouchGesture {

    SlideMover getSlideMover();
}
