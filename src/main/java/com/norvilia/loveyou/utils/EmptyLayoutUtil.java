/*
 * Toggles an empty-state panel and a loading panel found by id under a given root view, so showing
 * one hides the other, and lets callers attach a click handler or text to the empty panel. Each
 * helper looks the panel up again on every call and does nothing when the panel is absent.
 */
package com.norvilia.loveyou.utils;

import android.view.View;
import android.widget.TextView;

import com.norvilia.loveyou.R;

public class EmptyLayoutUtil
{
    public static void showEmpty(View root){
        setLayoutVisible(root, R.id.empty_layout, true);
        setLayoutVisible(root, R.id.loading_layout, false);
    }

    public static void showLoading(View root){
        setLayoutVisible(root, R.id.empty_layout, false);
        setLayoutVisible(root, R.id.loading_layout, true);
    }

    /**
     * Hidden panels use GONE rather than INVISIBLE, so they take no layout space. A null root or
     * an id missing from the tree is ignored.
     */
    private static void setLayoutVisible(View root, int id, boolean visible){
        if (root == null)
            return;
        View emptyLayout = root.findViewById(id);
        if (emptyLayout != null){
            emptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setEmptyClickListener(View root, View.OnClickListener listener){
        if (root == null)return;
        View emptyLayout = root.findViewById(R.id.empty_layout);
        if (emptyLayout != null){
            emptyLayout.setOnClickListener(listener);
        }
    }

    public static void setEmptyText(View root, String text){
        View emptyLayout = root.findViewById(R.id.empty_layout);
        if(emptyLayout != null) {
            // The text view is looked up only inside the empty panel.
            View emptyText = emptyLayout.findViewById(R.id.empty_text);
            if(emptyText != null){
                ((TextView) emptyText).setText(text);
            }
        }
    }
}
