package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Test helper: finds widgets the way a user sees them and works them as a user would.
 */
public final class SwtDriver {

    private SwtDriver() {
    }

    public static <T extends Control> List<T> find(Control root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite composite) {
            Arrays.stream(composite.getChildren()).forEach(child -> found.addAll(find(child, type)));
        }
        return found;
    }

    /**
     * The control that follows the label "TEXT:".
     */
    @SuppressWarnings("unchecked")
    public static <T extends Control> T labeled(Control root, String label) {
        for (Label candidate : find(root, Label.class)) {
            if (candidate.getText().equals(label + ":")) {
                Control[] siblings = candidate.getParent().getChildren();
                return (T) siblings[Arrays.asList(siblings).indexOf(candidate) + 1];
            }
        }
        throw new AssertionError("No field " + label);
    }

    public static Button button(Control root, String text) {
        return find(root, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(text)).findFirst()
            .orElseThrow(() -> new AssertionError("No button " + text));
    }

    /**
     * Selects a radio button, flips a checkbox or presses a push button.
     */
    public static void click(Button button) {
        if ((button.getStyle() & SWT.RADIO) != 0) {
            find(button.getParent(), Button.class).forEach(b -> b.setSelection(b == button));
        } else if ((button.getStyle() & SWT.CHECK) != 0) {
            button.setSelection(!button.getSelection());
        }
        button.notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Opens the shell if need be and lets it catch up with its events and layout.
     */
    public static void show(Shell shell) {
        shell.open();
        while (shell.getDisplay().readAndDispatch()) {
            // handles what opening the shell started
        }
    }

    /**
     * Clicks the cell in the given row and column of a table; the click selects the row first.
     */
    public static void clickCell(Table table, int row, int column) {
        table.setSelection(row);
        Rectangle bounds = table.getItem(row).getBounds(column);
        Event event = new Event();
        event.button = 1;
        event.x = bounds.x + bounds.width / 2;
        event.y = bounds.y + bounds.height / 2;
        table.notifyListeners(SWT.MouseDown, event);
        table.notifyListeners(SWT.MouseUp, event);
    }

    public static List<String> column(Table table, int column) {
        return Arrays.stream(table.getItems()).map(item -> item.getText(column)).toList();
    }

    public static void waitUntil(BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
    }

    /**
     * Works the next dialog that opens, once it shows, with {@code user}.
     */
    public static void onNextDialog(Consumer<Shell> user) {
        Display display = Display.getDefault();
        List<Shell> before = List.of(display.getShells());
        display.timerExec(50, new Runnable() {
            @Override
            public void run() {
                Shell dialog = Arrays.stream(display.getShells()).filter(s -> !before.contains(s) && s.isVisible()).findFirst().orElse(null);
                if (dialog == null) {
                    display.timerExec(50, this);
                } else {
                    user.accept(dialog);
                }
            }
        });
    }

    /**
     * Types {@code name} into the next name dialog and presses OK, or Cancel when it is null.
     */
    public static void answerName(String name) {
        onNextDialog(dialog -> {
            if (name != null) {
                find(dialog, Text.class).get(0).setText(name);
            }
            click(button(dialog, name == null ? "Cancel" : "OK"));
        });
    }
}
