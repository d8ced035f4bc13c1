/*
 * Holds this package's single custom permission name as a compile-time string constant.
 */
package com.elrivik.emoticons.whatsapp.smileys;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.elrivik.emoticons.whatsapp.smileys.permission.C2D_MESSAGE";
    }
}
