/*
 * Holds the app's cloud-messaging permission name as a string constant.
 */
package com.melbenix.Rationshop;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melbenix.Rationshop.permission.C2D_MESSAGE";
    }
}
