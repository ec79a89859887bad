/*
 * Holds the name of the app's own JPush message permission.
 */
package com.cyvaza.readingshare;

public final class Manifest {
    
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.cyvaza.readingshare.permission.JPUSH_MESSAGE";
    }
}
