/*
 * Lets a pager fetch the View currently shown for a page index.
 */
package com.norvilia.loveyou.ui.viewpager;

import android.view.View;

public interface PageViewProvider {
    public View getView(int pageIndex);

}
