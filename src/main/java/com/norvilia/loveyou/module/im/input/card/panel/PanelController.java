package com.norvilia.loveyou.module.im.input.card.panel;

/**
 * Life of a card page inside CardTaskActivity: paused with the screen, resumed (reloading the page
 * when asked) and released when the screen goes.
 */
public class PanelController {

    private Runnable reloader;
    private boolean paused;

    PanelController(Runnable reloader) {
        this.reloader = reloader;
    }

    public void pause() {
        paused = true;
    }

    public void resume(boolean reload) {
        if (paused && reload && reloader != null) {
            reloader.run();
        }
        paused = false;
    }

    public void release() {
        reloader = null;
    }
}
