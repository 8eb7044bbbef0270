/*
 * A popup anchored to the bottom of the screen that offers three group-cover choices: local
 * gallery, camera and the commendatory option. Each choice is a layout, and the caller supplies
 * its click handler. The constructor inflates the content and sets the gravity before it binds the
 * views. Each setter returns the popup so calls can be chained, and it ignores a null listener, so
 * any handler set earlier stays in place.
 */
package com.norvilia.loveyou.module.group.setting;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.ui.dialog.BaseDialog;

public class GroupCoverPopup extends BaseDialog {
    private LinearLayout localGalleryLayout;
    private LinearLayout cameraLayout;
    private LinearLayout commendatoryLayout;

    public GroupCoverPopup(Context context) {
        super(context);
        setContentView(R.layout.popup_group_cover_view);
        setGravityAndWidth(Gravity.BOTTOM);
        bindViews();
    }

    public GroupCoverPopup setLocalGalleryListener(View.OnClickListener listener) {
        if (listener != null) {
            localGalleryLayout.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * Must run after setContentView. Until then findViewById finds nothing, and the setters would
     * dereference null fields.
     */
    public void bindViews() {
        this.localGalleryLayout = (LinearLayout) findViewById(R.id.local_gallery_layout);
        this.cameraLayout = (LinearLayout) findViewById(R.id.camera_layout);
        this.commendatoryLayout = (LinearLayout) findViewById(R.id.commendatory_layout);
    }

    public GroupCoverPopup setCameraListener(View.OnClickListener listener) {
        if (listener != null) {
            cameraLayout.setOnClickListener(listener);
        }
        return this;
    }

    public GroupCoverPopup setCommendatoryListener(View.OnClickListener listener) {
        if (listener != null) {
            commendatoryLayout.setOnClickListener(listener);
        }
        return this;
    }
}
