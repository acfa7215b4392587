/*
 * Creates a new DocumentDB user by opening a modal dialog on the UI thread that collects a name, a
 * password typed twice and a set of role grants. The configurator returns the same user object it
 * was given, now filled in, when the dialog closes with OK, and null when it is cancelled. The
 * dialog checks its input on every keystroke and copies the values into the user only in
 * okPressed, so cancelling leaves the object unchanged.
 */
package com.renritor.db.mongodb.ui.config;

import com.renritor.db.mongodb.MongoDBMessages;
import com.renritor.db.mongodb.model.MGDocumentDBUser;
import com.renritor.db.mongodb.ui.controls.DocumentDBRolesControl;

import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectConfigurator;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.UITask;
import org.jkiss.dbeaver.ui.UIUtils;

public class DocumentDBUserConfigurator implements DBEObjectConfigurator<MGDocumentDBUser> {
    @Override
    public MGDocumentDBUser configureObject(DBRProgressMonitor monitor, DBECommandContext commandContext, Object container, MGDocumentDBUser object, Map<String, Object> options) {
        // UITask runs the dialog on the UI thread and returns its result to the caller, because
        // configureObject may be called from a thread other than the UI thread.
        return new UITask<MGDocumentDBUser>() {
            @Override
            protected MGDocumentDBUser runTask() {
                CreateUserDialog dialog = new CreateUserDialog(object);
                // A null result tells the caller that creation was cancelled.
                return dialog.open() == IDialogConstants.OK_ID ? object : null;
            }
        }.execute();
    }

    /**
     * Dialog that edits the given user in place. Its text fields exist only after createDialogArea
     * has run.
     */
    private static class CreateUserDialog extends TitleAreaDialog {
        private final MGDocumentDBUser user;
        private Text nameText;
        private Text passwordText;
        private Text confirmText;
        private DocumentDBRolesControl rolesControl;

        private CreateUserDialog(MGDocumentDBUser user) {
            super(UIUtils.getActiveWorkbenchShell());
            this.user = user;
            // Adds resizing to the default style so the roles table can grow with the window.
            setShellStyle(getShellStyle() | SWT.RESIZE);
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText(MongoDBMessages.documentdb_create_user);
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite dialogArea = (Composite) super.createDialogArea(parent);
            setTitle(MongoDBMessages.documentdb_create_user);
            setMessage(MongoDBMessages.documentdb_create_user_message);
            // Two-column grid with 10-pixel spacing: each labelled text fills a label cell and a
            // field cell.
            Composite container = UIUtils.createPlaceholder(dialogArea, 2, 10);
            container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            nameText = UIUtils.createLabelText(container, MongoDBMessages.documentdb_user_name, "");
            passwordText = UIUtils.createLabelText(container, MongoDBMessages.documentdb_password, "", SWT.BORDER | SWT.PASSWORD);
            confirmText = UIUtils.createLabelText(container, MongoDBMessages.documentdb_confirm_password, "", SWT.BORDER | SWT.PASSWORD);
            UIUtils.createControlLabel(container, MongoDBMessages.documentdb_roles);
            // An empty label fills the second cell beside the roles label, so the roles control
            // starts on a new row, where it spans both columns.
            new Label(container, SWT.NONE);
            // The change listener does nothing because the roles are read from the control only
            // when OK is pressed.
            rolesControl = new DocumentDBRolesControl(container, user, roles -> {
            });
            GridData rolesLayout = new GridData(SWT.FILL, SWT.FILL, true, true);
            rolesLayout.horizontalSpan = 2;
            rolesControl.setLayoutData(rolesLayout);
            // Starts the background load of server-defined roles; until it finishes, the control
            // lists only built-in roles.
            rolesControl.loadRoles();
            nameText.addModifyListener(e -> validateInput());
            passwordText.addModifyListener(e -> validateInput());
            confirmText.addModifyListener(e -> validateInput());
            return dialogArea;
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            super.createButtonsForButtonBar(parent);
            // Validation runs here because the OK button does not exist while the dialog area is
            // being created, and the OK state has to be correct before the first keystroke.
            validateInput();
        }

        /**
         * Returns early while the OK button is missing. The mismatch error appears only after the
         * user types in the confirmation field. For example, password "abc" with confirmation "ab"
         * shows the error and disables OK, while an empty confirmation disables OK without an
         * error. A name made only of spaces also keeps OK disabled.
         */
        private void validateInput() {
            Button okButton = getButton(IDialogConstants.OK_ID);
            if (okButton == null) {
                return;
            }
            boolean passwordMatches = passwordText.getText().equals(confirmText.getText());
            setErrorMessage(!confirmText.getText().isEmpty() && !passwordMatches ? MongoDBMessages.documentdb_password_mismatch : null);
            okButton.setEnabled(!nameText.getText().isBlank() && !passwordText.getText().isEmpty() && passwordMatches);
        }

        @Override
        protected void okPressed() {
            user.setName(nameText.getText());
            user.setPassword(passwordText.getText());
            // Roles are stored as the JSON-style array text built by the control, for example
            // [{"role": "read", "db": "admin"}], or [] when nothing is granted.
            user.setRoles(rolesControl.getRoles());
            super.okPressed();
        }
    }
}
