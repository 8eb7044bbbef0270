/*
 * Options for the library: a default name and a pluggable source of the current user id.
 */
package com.dalriria.dblib.config;

public class DbLibOptions {
    private String defaultName = "TA";
    private UidProvider uidProvider;

    public String getDefaultName() {
        return defaultName;
    }

    public String getUid() {
        // With no provider the uid is the empty string, so cache helpers still work, all under
        // that one owner id.
        if (uidProvider == null) {
            return "";
        }
        return uidProvider.getUid();

    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public DbLibOptions setUidProvider(UidProvider uidProvider) {
        this.uidProvider = uidProvider;
        return this;
    }
}
