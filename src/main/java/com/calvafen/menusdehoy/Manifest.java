/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time constant.
 */
package com.calvafen.menusdehoy;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calvafen.menusdehoy.permission.C2D_MESSAGE";
    }
}
