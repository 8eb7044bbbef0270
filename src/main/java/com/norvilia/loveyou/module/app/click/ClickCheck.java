/*
 * Declares a test of a click count against a required count, and the required count.
 */
package com.norvilia.loveyou.module.app.click;

public interface ClickCheck {

    boolean accepts(int clicks, int required);

    int getRequiredClicks();

}
