/*
 * Holds the UI plugin identifier as a shared constant; it cannot be instantiated.
 */
package com.renritor.db.mongodb;

/**
 * Constants
 */
public final class MongoUIConstants {

    public static final String PLUGIN_ID = "com.renritor.db.mongodb.ui"; //$NON-NLS-1$

    private MongoUIConstants() {
    }

}
