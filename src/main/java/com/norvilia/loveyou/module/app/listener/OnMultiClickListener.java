package com.norvilia.loveyou.module.app.listener;

import com.norvilia.loveyou.module.app.click.DoubleClickListener;

/**
 * Fires onMultiClick on a double click.
 */
public abstract class OnMultiClickListener extends DoubleClickListener {
}
