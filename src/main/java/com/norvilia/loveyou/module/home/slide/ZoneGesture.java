/*
 * Marker type for touch gestures that drive a vertical zone.
 */
package com.norvilia.loveyou.module.home.slide;

import com.dalriria.uikit.feature.features.pullrefresh.gesture.TouchGesture;

public interface ZoneGesture extends TouchGesture {
}
