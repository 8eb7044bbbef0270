/*
 * Switches the publish screen's bottom input panel between the VoiceText fragment and the LiveTime
 * fragment. bindListeners wires two buttons that each toggle their fragment: a press while that
 * fragment is current and the container is visible removes it and hides the container, otherwise
 * showInputFragment puts it in. currentInputType remembers the last fragment shown and is what the
 * toggles compare against, while handleBackKey and hideInputMenu only hide the container.
 */
package com.norvilia.loveyou.module.publish.controller;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.norvilia.loveyou.R;
import com.norvilia.loveyou.module.publish.PublishTimeLineActivity;
import com.norvilia.loveyou.module.publish.input.BaseInputFragment;
import com.norvilia.loveyou.module.publish.input.LiveTimeInputFragment;
import com.norvilia.loveyou.module.publish.input.VoiceTextInputFragment;
import com.norvilia.loveyou.module.publish.view.EditListView;

public class PublishInputHandler {

    public PublishTimeLineActivity activity;

    private EditListView editList;
    private ImageView inputTypeView;
    /**
     * Tag of the last fragment shown; hiding never clears it, so the toggles also check that the
     * container is visible.
     */
    private String currentInputType = "";

    public PublishInputHandler(PublishTimeLineActivity activity) {
        this.activity = activity;
        editList = activity.findView(R.id.edit_list);
        inputTypeView = (ImageView) this.activity.findViewById(R.id.input_type);
    }

    public void bindListeners() {
        activity.findViewWithClick(R.id.input_type, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The literal tag must equal the fragment's getInputType, since showInputFragment
                // registers it under that value. Only this close path calls resetInputMenu, which
                // shows the keyboard again.
                if ("VoiceText".equals(currentInputType) && activity.findViewById(R.id.input_menu_fragment_container).getVisibility() == View.VISIBLE) {
                    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("VoiceText");
                    if (fragment != null) activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    activity.findViewWithVisibility(R.id.input_menu_fragment_container, false);
                    resetInputMenu();
                } else {
                    showInputFragment(null, VoiceTextInputFragment.class);
                }
            }
        });

        activity.findViewWithClick(R.id.input_privilege, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing LiveTime only hides the container; the keyboard is not brought back.
                if ("LiveTime".equals(currentInputType) && activity.findViewById(R.id.input_menu_fragment_container).getVisibility() == View.VISIBLE) {
                    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("LiveTime");
                    if (fragment != null) activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    activity.findViewWithVisibility(R.id.input_menu_fragment_container, false);
                } else {
                    showInputFragment(null, LiveTimeInputFragment.class);
                }
            }
        });
    }

    /**
     * Creates the fragment by reflection, so each class passed needs an accessible no-argument
     * constructor. replace drops whatever fragment the container held. If instantiation throws,
     * the stack trace is printed and nothing changes, including currentInputType.
     */
    public void showInputFragment(Bundle args, @NonNull Class<? extends BaseInputFragment> clazz) {
        try {
            BaseInputFragment inputFragment = clazz.newInstance();
            if (inputFragment != null) {
                if (args != null) inputFragment.setArguments(args);
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.input_menu_fragment_container, inputFragment, inputFragment.getInputType()).commit();
                activity.adjustInputMenu();
                currentInputType = inputFragment.getInputType();
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true, consuming the back key, only while the container is visible; the fragment
     * stays attached and is merely hidden.
     */
    public boolean handleBackKey(int keyCode, KeyEvent keyEvent) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && activity.findView(R.id.input_menu_fragment_container).getVisibility() == View.VISIBLE) {
            hideInputMenu();
            flag = true;
        }
        return flag;
    }

    public void resetInputMenu() {
        editList.showKeyboard();
        activity.findViewWithVisibility(R.id.input_menu_fragment_container, false);
    }

    public void hideInputMenu() {
        activity.findViewWithVisibility(R.id.input_menu_fragment_container, false);
    }

    /**
     * Clears the references; the handler and its click listeners must not run after this.
     */
    public void release() {
        activity = null;
        inputTypeView = null;
        editList = null;
    }
}
