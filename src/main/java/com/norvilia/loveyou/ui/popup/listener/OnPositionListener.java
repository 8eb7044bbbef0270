/*
 * Callback that passes a single int position to onPosition.
 */
package com.norvilia.loveyou.ui.popup.listener;

public interface OnPositionListener {

    public void onPosition(int p);

}
