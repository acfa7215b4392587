package com.renritor.db.mongodb;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The plug-in {@link MongoUIConstants#PLUGIN_ID}. Its images lie in the plug-in's own resources.
 */
public class MongoUIActivator {

    /**
     * The image at {@code path}, relative to the plug-in's root, e.g. "icons/mongodb_logo.png".
     */
    public static ImageDescriptor getImageDescriptor(String path) {
        return ImageDescriptor.createFromURL(MongoUIActivator.class.getResource("/" + path));
    }
}
