/*
 * Hosts an editor in its own shell. The editor's site is built on SubActionBars whose parent is
 * this window. The Undo and Redo buttons run the handlers found in those sub bars and are enabled
 * only by updateActionBars. Window activation, deactivation and disposal are passed on to the
 * editor.
 */
package host;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.SubActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.services.IServiceLocator;
import org.jkiss.dbeaver.ui.editors.AbstractDatabaseObjectEditor;
import org.jkiss.dbeaver.ui.editors.DatabaseEditorInput;
import org.jkiss.dbeaver.ui.editors.DatabaseEditorSite;

/**
 * Host stand-in: the window of an object editor. Its toolbar holds the host's Undo and Redo, which
 * run the handlers the editor puts in its action bars, and Refresh; the editor page below it. The
 * editor is activated and deactivated with the window.
 * A "*" in the title marks unsaved changes.
 */
public class EditorWindow implements IActionBars {

    private final Shell shell;
    private final AbstractDatabaseObjectEditor<?> editor;
    private final SubActionBars editorActionBars = new SubActionBars(this);
    private final Map<String, IAction> globalActionHandlers = new HashMap<>();
    private final ToolBarManager toolBarManager = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
    private final MenuManager menuManager = new MenuManager();
    private final StatusLineManager statusLineManager = new StatusLineManager();
    private final Action undoAction = new Action("Undo") {
        @Override
        public void run() {
            editorActionBars.getGlobalActionHandler(ActionFactory.UNDO.getId()).run();
        }
    };
    private final Action redoAction = new Action("Redo") {
        @Override
        public void run() {
            editorActionBars.getGlobalActionHandler(ActionFactory.REDO.getId()).run();
        }
    };

    public EditorWindow(AbstractDatabaseObjectEditor<?> editor, DatabaseEditorInput input, String title) {
        this.editor = editor;
        shell = new Shell(Display.getDefault(), SWT.SHELL_TRIM);
        shell.setText(title);
        shell.setLayout(new GridLayout(1, false));
        toolBarManager.add(undoAction);
        toolBarManager.add(redoAction);
        toolBarManager.add(new Action("Refresh") {
            @Override
            public void run() {
                editor.refreshPart(this, true);
            }
        });
        toolBarManager.createControl(shell);
        Composite page = new Composite(shell, SWT.NONE);
        page.setLayout(new FillLayout());
        page.setLayoutData(new GridData(GridData.FILL_BOTH));

        editor.init(new DatabaseEditorSite(editor, editorActionBars), input);
        editor.addPropertyListener((source, propertyId) -> shell.setText((editor.isDirty() ? "*" : "") + title));
        editor.createPartControl(page);
        editor.activatePart();
        updateActionBars();
        shell.addListener(SWT.Activate, e -> editor.activatePart());
        shell.addListener(SWT.Deactivate, e -> editor.deactivatePart());
        shell.addDisposeListener(e -> editor.dispose());
        shell.setSize(800, 500);
    }

    public Shell getShell() {
        return shell;
    }

    @Override
    public void updateActionBars() {
        IAction undo = editorActionBars.getGlobalActionHandler(ActionFactory.UNDO.getId());
        IAction redo = editorActionBars.getGlobalActionHandler(ActionFactory.REDO.getId());
        undoAction.setEnabled(undo != null && undo.isEnabled());
        redoAction.setEnabled(redo != null && redo.isEnabled());
    }

    @Override
    public void clearGlobalActionHandlers() {
        globalActionHandlers.clear();
    }

    @Override
    public IAction getGlobalActionHandler(String actionId) {
        return globalActionHandlers.get(actionId);
    }

    @Override
    public void setGlobalActionHandler(String actionId, IAction handler) {
        globalActionHandlers.put(actionId, handler);
    }

    @Override
    public IMenuManager getMenuManager() {
        return menuManager;
    }

    @Override
    public IServiceLocator getServiceLocator() {
        // This returns null here, while the IActionBars contract promises a service locator that
        // is never null.
        return null;
    }

    @Override
    public IStatusLineManager getStatusLineManager() {
        return statusLineManager;
    }

    @Override
    public IToolBarManager getToolBarManager() {
        return toolBarManager;
    }
}
