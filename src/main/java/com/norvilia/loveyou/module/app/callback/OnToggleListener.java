/*
 * Same contract as ToggleListener, under a name in the callback package.
 */
package com.norvilia.loveyou.module.app.callback;

import com.norvilia.loveyou.module.app.click.ToggleListener;

public interface OnToggleListener extends ToggleListener {
}
