/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.tallania.imagesizer;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.tallania.imagesizer.permission.C2D_MESSAGE";
    }
}
