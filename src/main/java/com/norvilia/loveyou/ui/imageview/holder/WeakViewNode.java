/*
 * Singly linked list node holding a weakly referenced view and the next node.
 */
package com.norvilia.loveyou.ui.imageview.holder;

import android.view.View;

import java.lang.ref.WeakReference;

public class WeakViewNode<T extends View>{

    public WeakReference<T> view;
    public WeakViewNode<T> next;

}
