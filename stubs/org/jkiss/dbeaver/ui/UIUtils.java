package org.jkiss.dbeaver.ui;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * Stand-in for the host program's SWT helpers: only the members this plug-in calls, each building
 * its widgets in a grid layout.
 */
public final class UIUtils {

    private UIUtils() {
    }

    public static Composite createComposite(Composite parent, int columns) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        return composite;
    }

    public static Composite createPlaceholder(Composite parent, int columns, int spacing) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(columns, false);
        layout.horizontalSpacing = spacing;
        layout.verticalSpacing = spacing;
        composite.setLayout(layout);
        return composite;
    }

    public static Group createControlGroup(Composite parent, String label, int columns, int layoutStyle, int widthHint) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(label);
        group.setLayout(new GridLayout(columns, false));
        GridData gd = new GridData(layoutStyle);
        gd.widthHint = widthHint;
        group.setLayoutData(gd);
        return group;
    }

    public static Composite createTitledComposite(Composite parent, String title, int columns, int layoutStyle) {
        return createControlGroup(parent, title, columns, layoutStyle, SWT.DEFAULT);
    }

    public static Label createControlLabel(Composite parent, String label) {
        Label control = new Label(parent, SWT.NONE);
        control.setText(label + ":");
        control.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
        return control;
    }

    public static Label createLabel(Composite parent, String text) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        return label;
    }

    public static Label createEmptyLabel(Composite parent, int horizontalSpan, int verticalSpan) {
        Label label = new Label(parent, SWT.NONE);
        GridData gd = new GridData();
        gd.horizontalSpan = horizontalSpan;
        gd.verticalSpan = verticalSpan;
        label.setLayoutData(gd);
        return label;
    }

    public static Text createLabelText(Composite parent, String label, String value) {
        return createLabelText(parent, label, value, SWT.BORDER);
    }

    public static Text createLabelText(Composite parent, String label, String value, int style) {
        createControlLabel(parent, label);
        Text text = new Text(parent, style);
        // SWT throws on a null value here, where the host's helper shows null as empty text.
        text.setText(value);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return text;
    }

    public static Combo createLabelCombo(Composite parent, String label, int style) {
        createControlLabel(parent, label);
        Combo combo = new Combo(parent, style);
        combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return combo;
    }

    public static Button createCheckbox(Composite parent, String label, String tooltip, boolean checked, int horizontalSpan) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(label);
        button.setToolTipText(tooltip);
        button.setSelection(checked);
        GridData gd = new GridData();
        gd.horizontalSpan = horizontalSpan;
        button.setLayoutData(gd);
        return button;
    }

    /**
     * The button carries {@code data} as its widget data, for the listener to read.
     */
    public static Button createRadioButton(Composite parent, String label, Object data, SelectionListener listener) {
        Button button = new Button(parent, SWT.RADIO);
        button.setText(label);
        button.setData(data);
        button.addSelectionListener(listener);
        return button;
    }

    public static Button createPushButton(Composite parent, String label, Image image) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(label);
        button.setImage(image);
        return button;
    }

    /**
     * A hidden control also leaves its grid layout, so it takes no room.
     */
    public static void setControlVisible(Control control, boolean visible) {
        control.setVisible(visible);
        if (control.getLayoutData() instanceof GridData) {
            ((GridData) control.getLayoutData()).exclude = !visible;
        }
    }

    public static void setDefaultTextControlWidthHint(Text text) {
        if (text.getLayoutData() instanceof GridData) {
            ((GridData) text.getLayoutData()).widthHint = getFontHeight(text.getFont()) * 25;
        }
    }

    /**
     * Gives the first font data's size in points, where the host's helper measures the font's
     * height in pixels.
     */
    public static int getFontHeight(Font font) {
        return font.getFontData()[0].getHeight();
    }

    /**
     * Lets only digits be typed or pasted; deletions always pass.
     */
    public static VerifyListener getIntegerVerifyListener(Locale locale) {
        // Ignores the locale, unlike the host's listener, which also lets that locale's minus sign
        // and grouping separator through.
        return e -> e.doit = e.text.chars().allMatch(Character::isDigit);
    }

    public static void packColumns(Table table) {
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
    }

    /**
     * Takes the display's active shell, which is null when no shell has focus, where the host's
     * helper asks the workbench's active window first.
     */
    public static Shell getActiveWorkbenchShell() {
        return Display.getDefault().getActiveShell();
    }

    public static void asyncExec(Runnable runnable) {
        Display.getDefault().asyncExec(runnable);
    }
}
