/*
 * Declares the app's custom permission names as string constants in a nested permission class.
 */
package com.drasavik.freeVideoHD;

public final class Manifest {
    /**
     * Each constant is a permission name prefixed with the app's package.
     */
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER = "com.drasavik.freeVideoHD.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.drasavik.freeVideoHD.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.drasavik.freeVideoHD.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
