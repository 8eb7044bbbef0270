/*
 * Callback that passes a single int index to onIndex.
 */
package com.norvilia.loveyou.ui.popup.listener;

public interface OnIndexListener {

    public void onIndex(int i);

}
