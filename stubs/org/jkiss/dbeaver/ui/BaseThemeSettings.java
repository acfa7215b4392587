package org.jkiss.dbeaver.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for the host program's theme fonts.
 */
public final class BaseThemeSettings {

    public static final BaseThemeSettings instance = new BaseThemeSettings();

    /**
     * The system font in bold.
     */
    public final Font treeAndTableFontBold;

    /**
     * This stub takes the bold font from the system font instead of the host's theme font
     * settings.
     */
    private BaseThemeSettings() {
        Display display = Display.getDefault();
        FontData[] fontData = display.getSystemFont().getFontData();
        for (FontData data : fontData) {
            data.setStyle(SWT.BOLD);
        }
        treeAndTableFontBold = new Font(display, fontData);
    }
}
