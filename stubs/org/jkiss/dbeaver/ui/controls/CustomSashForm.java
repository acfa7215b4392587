package org.jkiss.dbeaver.ui.controls;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the host program's sash form: SWT's own.
 */
public class CustomSashForm extends SashForm {

    public CustomSashForm(Composite parent, int style) {
        super(parent, style);
    }
}
