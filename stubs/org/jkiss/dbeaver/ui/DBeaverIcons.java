package org.jkiss.dbeaver.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.model.DBIcon;

/**
 * Stand-in for the host program's icon registry: every icon is a blank 16x16 placeholder image.
 */
public final class DBeaverIcons {

    private static final Map<DBIcon, Image> IMAGES = new HashMap<>();

    private DBeaverIcons() {
    }

    public static synchronized Image getImage(DBIcon icon) {
        return IMAGES.computeIfAbsent(icon, key -> new Image(Display.getDefault(), 16, 16));
    }
}
