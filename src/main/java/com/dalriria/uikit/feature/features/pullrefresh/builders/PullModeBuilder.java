package com.dalriria.uikit.feature.features.pullrefresh.builders;

/**
 * Pull modes of RefreshController.
 */
public class PullModeBuilder {

    /**
     * PULL_STAND: a released pull past the level height stands at that height until stopped.
     */
    public enum UpPullMode {
        PULL_STAND
    }

    public enum DownPullMode {
        PULL_STAND
    }
}
