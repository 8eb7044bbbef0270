package com.norvilia.loveyou.module.pinTuCamera.base;

/**
 * Aspect ratios the camera view starts with.
 */
public class AspectRatios {

    /** The camera's default picture shape, 4:3. */
    public static final AspectRatio DEFAULT = AspectRatio.of(4, 3);
}
