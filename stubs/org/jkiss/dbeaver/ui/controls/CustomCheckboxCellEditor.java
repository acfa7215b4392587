package org.jkiss.dbeaver.ui.controls;

import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the host program's checkbox cell editor: JFace's, which flips the value when the
 * cell is activated, unless {@code toggleOnActivation} is false.
 */
public class CustomCheckboxCellEditor extends CheckboxCellEditor {

    private final boolean toggleOnActivation;

    public CustomCheckboxCellEditor(Composite parent, boolean toggleOnActivation) {
        super(parent);
        this.toggleOnActivation = toggleOnActivation;
    }

    @Override
    public void activate() {
        if (toggleOnActivation) {
            super.activate();
        }
    }
}
