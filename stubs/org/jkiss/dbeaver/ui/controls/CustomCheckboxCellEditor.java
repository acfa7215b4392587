package org.jkiss.dbeaver.ui.controls;

import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the host program's checkbox cell editor: JFace's, which flips the value when the
 * cell is activated. The plug-in always asks for that, so the flag is not kept.
 */
public class CustomCheckboxCellEditor extends CheckboxCellEditor {

    public CustomCheckboxCellEditor(Composite parent, boolean toggleOnActivation) {
        super(parent);
    }
}
