/*
 * Callback that receives a single click count.
 */
package com.norvilia.loveyou.module.app.click;

public interface ClickCountListener {
    void onClickCount(int count);
}
