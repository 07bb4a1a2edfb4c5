/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.zenberel.manager.tracker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zenberel.manager.tracker.permission.C2D_MESSAGE";
    }
}
