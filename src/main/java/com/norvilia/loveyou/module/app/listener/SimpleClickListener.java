/*
 * Click listener that drops the clicked View and calls onClicked with no arguments.
 */
package com.norvilia.loveyou.module.app.listener;

import android.view.View;

public abstract class SimpleClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onClicked();
    }

    public abstract void onClicked();
}
