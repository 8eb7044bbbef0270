/*
 * Callback that receives one boolean enabled state.
 */
package com.norvilia.loveyou.module.app.click;

public interface ToggleListener {
    void onToggled(boolean enabled);
}
