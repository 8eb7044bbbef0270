/*
 * Supplies the current user id that scopes cached data through DbLibOptions.getUid.
 */
package com.dalriria.dblib.config;

public interface UidProvider {
    String getUid();
}
