/*
 * Lets the user grant roles to a DocumentDB user, one database at a time, in two panes. The left
 * pane lists the databases and the right pane lists, for the selected database, the built-in
 * roles, the roles read from the server and the roles already assigned, filtered by a search box.
 * Checking or unchecking a role changes the assignedRoles list of role/db documents, redraws both
 * panes and sends the list to the change listener as JSON text. Server roles load in a background
 * job. Its result is applied on the UI thread only when no newer load has started since, and the
 * control is still alive.
 */
package com.renritor.db.mongodb.ui.controls;

import com.renritor.db.mongodb.MongoDBMessages;
import com.renritor.db.mongodb.model.MGDataSource;
import com.renritor.db.mongodb.model.MGDocumentDBUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.BaseThemeSettings;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.controls.CustomCheckboxCellEditor;
import org.jkiss.dbeaver.ui.controls.CustomSashForm;
import org.jkiss.dbeaver.ui.controls.ListContentProvider;
import org.jkiss.dbeaver.ui.controls.ViewerColumnController;

public class DocumentDBRolesControl extends Composite {
    private static final Log log = Log.getLog(DocumentDBRolesControl.class);

    private final MGDocumentDBUser user;
    private final Consumer<String> changeListener;
    private final Table databasesTable;
    private final TableViewer rolesViewer;
    private final Label statusLabel;
    /**
     * The current grants, each a document with a "role" key and a "db" key; getRoles serializes
     * this list.
     */
    private final List<Document> assignedRoles = new ArrayList<>();
    /**
     * Sorted database names shown in the left pane. Names are only ever added, never removed, and
     * "admin" is always present.
     */
    private final TreeSet<String> roleDatabases = new TreeSet<>();
    /**
     * Roles read from the server, kept as documents with "role" and "db" keys. The list stays
     * empty until a load succeeds.
     */
    private List<Document> availableUserRoles = List.of();
    /**
     * Database whose roles the right pane shows and edits. Every grant and revoke applies to this
     * database.
     */
    private String currentDatabase;
    /**
     * Lower-cased search text. An empty string matches every role.
     */
    private String filter = "";
    private boolean availableUserRolesLoaded;
    /**
     * Incremented for every load request, so that callbacks of older jobs can tell they are
     * outdated.
     */
    private int loadVersion;
    /**
     * Running load job, or null when none is pending. loadRoles tests it to avoid starting a
     * second job.
     */
    private AbstractJob loadJob;

    public DocumentDBRolesControl(Composite parent, MGDocumentDBUser user, Consumer<String> changeListener) {
        super(parent, SWT.NONE);
        this.user = user;
        this.changeListener = changeListener;
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayout(layout);

        CustomSashForm sash = new CustomSashForm(this, SWT.HORIZONTAL);
        GridData sashData = new GridData(SWT.FILL, SWT.FILL, true, true);
        sashData.widthHint = 650;
        sashData.heightHint = 250;
        sash.setLayoutData(sashData);

        Composite databasesGroup = UIUtils.createTitledComposite(sash, MongoDBMessages.documentdb_databases, 1, GridData.FILL_BOTH);
        databasesTable = new Table(databasesGroup, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        databasesTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Clicking a database row makes it the current database and redraws the roles list for it.
        databasesTable.addListener(SWT.Selection, event -> {
            if (databasesTable.getSelectionCount() > 0) {
                currentDatabase = (String) databasesTable.getSelection()[0].getData();
                showRoles();
            }
        });

        Composite rolesGroup = UIUtils.createTitledComposite(sash, MongoDBMessages.documentdb_roles, 1, GridData.FILL_BOTH);
        Text filterText = new Text(rolesGroup, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.CANCEL);
        filterText.setMessage(MongoDBMessages.documentdb_filter_roles);
        filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The filter is lower-cased once here, and roleNames lower-cases each role name, so
        // matching ignores case.
        filterText.addModifyListener(event -> {
            filter = filterText.getText().toLowerCase(Locale.ROOT);
            showRoles();
        });
        rolesViewer = new TableViewer(rolesGroup, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        rolesViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        rolesViewer.getTable().setHeaderVisible(true);
        rolesViewer.getTable().setLinesVisible(true);
        rolesViewer.setContentProvider(new ListContentProvider());

        ViewerColumnController<Object, Object> columns = new ViewerColumnController<>("DocumentDBUserRoles", rolesViewer);
        columns.addColumn(MongoDBMessages.documentdb_role, MongoDBMessages.documentdb_role, SWT.LEFT, true, true, new CellLabelProvider() {
            @Override
            public void update(ViewerCell cell) {
                cell.setText((String) cell.getElement());
            }
        });
        // The Granted column is computed from assignedRoles for the current database; toggling a
        // checkbox goes through setGranted.
        columns.addBooleanColumn(MongoDBMessages.documentdb_granted, MongoDBMessages.documentdb_granted, SWT.CENTER, true, true,
            element -> isGranted((String) element), new EditingSupport(rolesViewer) {
                @Override
                protected CellEditor getCellEditor(Object element) {
                    return new CustomCheckboxCellEditor(rolesViewer.getTable(), true);
                }

                @Override
                protected boolean canEdit(Object element) {
                    // Editing is blocked while the whole control is disabled or before any
                    // database is selected.
                    return isEnabled() && currentDatabase != null;
                }

                @Override
                protected Object getValue(Object element) {
                    return isGranted((String) element);
                }

                @Override
                protected void setValue(Object element, Object value) {
                    setGranted((String) element, Boolean.TRUE.equals(value));
                }
            });
        columns.createColumns();
        Composite toolbar = UIUtils.createComposite(rolesGroup, 2);
        toolbar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        UIUtils.createPushButton(toolbar, MongoDBMessages.documentdb_check_all, null)
            .addListener(SWT.Selection, event -> setAllGranted(true));
        UIUtils.createPushButton(toolbar, MongoDBMessages.documentdb_clear_all, null)
            .addListener(SWT.Selection, event -> setAllGranted(false));

        statusLabel = new Label(this, SWT.WRAP);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Gives the roles pane three quarters of the width and the databases pane one quarter.
        sash.setWeights(new int[] {1, 3});

        // Admin is always listed, even if the data source does not report it.
        roleDatabases.add("admin");
        MGDataSource dataSource = (MGDataSource) user.getDataSource();
        dataSource.getDatabases().forEach(database -> roleDatabases.add(database.getName()));
        // The default database may not be in the list; showDatabases then falls back to the first
        // row.
        currentDatabase = dataSource.getDefaultDatabase();
        showDatabases();
        showRoles();
        UIUtils.packColumns(rolesViewer.getTable());
        // Cancels a pending load when the control is disposed. A job that still finishes is
        // ignored by its isDisposed check.
        addDisposeListener(event -> {
            if (loadJob != null) {
                loadJob.cancel();
            }
        });
    }

    /**
     * Replaces all grants with copies of the given documents, so later edits here do not change
     * the caller's list. Each role's database is added to the left pane. Passing a list equal to
     * the current one does nothing.
     */
    public void setAssignments(List<Document> roles) {
        if (assignedRoles.equals(roles)) {
            return;
        }
        assignedRoles.clear();
        roles.forEach(role -> {
            assignedRoles.add(new Document(role));
            roleDatabases.add(role.getString("db"));
        });
        showDatabases();
        showRoles();
    }

    /**
     * Joins the grants as JSON objects inside square brackets, for example [{"role": "read", "db":
     * "test"}, {"role": "dbOwner", "db": "admin"}], and gives "[]" when nothing is granted.
     */
    public String getRoles() {
        return assignedRoles.stream().map(Document::toJson).collect(Collectors.joining(", ", "[", "]"));
    }

    /**
     * Starts a load only if none has succeeded and none is running, so repeated calls are cheap.
     */
    public void loadRoles() {
        if (!availableUserRolesLoaded && loadJob == null) {
            reloadAvailableRoles();
        }
    }

    /**
     * Cancels any running job and starts a new one. A failed read is logged, shows the
     * roles-unavailable message and leaves the control showing the built-in and assigned roles.
     * The job reports OK either way.
     */
    public void reloadAvailableRoles() {
        if (loadJob != null) {
            loadJob.cancel();
        }
        // results of outdated load jobs are ignored
        int requestVersion = ++loadVersion;
        // The loading text stays until a callback of the latest job replaces it with an empty
        // label or the error message.
        statusLabel.setText(MongoDBMessages.documentdb_loading_roles);
        loadJob = new AbstractJob(MongoDBMessages.documentdb_loading_roles) {
            @Override
            protected IStatus run(DBRProgressMonitor monitor) {
                try {
                    List<Document> roles = user.readAvailableRoles(monitor);
                    UIUtils.asyncExec(() -> {
                        if (!isDisposed() && requestVersion == loadVersion) {
                            loadJob = null;
                            availableUserRolesLoaded = true;
                            availableUserRoles = roles;
                            statusLabel.setText("");
                            showRoles();
                        }
                    });
                } catch (DBException e) {
                    log.debug("Can't load available DocumentDB roles", e);
                    UIUtils.asyncExec(() -> {
                        if (!isDisposed() && requestVersion == loadVersion) {
                            loadJob = null;
                            availableUserRolesLoaded = false;
                            statusLabel.setText(MongoDBMessages.documentdb_roles_unavailable);
                            showRoles();
                        }
                    });
                }
                return Status.OK_STATUS;
            }
        };
        loadJob.schedule();
    }

    /**
     * The table is rebuilt only when its row count differs from the set size. Because the set only
     * grows, a different count means new databases were added. Each row is then set to bold when
     * the database has at least one grant, and the current database is selected.
     */
    private void showDatabases() {
        if (databasesTable.getItemCount() != roleDatabases.size()) {
            databasesTable.removeAll();
            for (String databaseName : roleDatabases) {
                TableItem item = new TableItem(databasesTable, SWT.NONE);
                item.setText(databaseName);
                item.setImage(DBeaverIcons.getImage(DBIcon.TREE_DATABASE));
                item.setData(databaseName);
            }
        }
        for (TableItem item : databasesTable.getItems()) {
            String databaseName = (String) item.getData();
            boolean databaseUsed = assignedRoles.stream().anyMatch(role -> databaseName.equals(role.getString("db")));
            item.setFont(databaseUsed ? BaseThemeSettings.instance.treeAndTableFontBold : null);
            if (databaseName.equals(currentDatabase)) {
                databasesTable.setSelection(item);
            }
        }
        // When the current database has no row, the first row is selected and becomes current. Row
        // 0 always exists because "admin" is always in the set.
        if (databasesTable.getSelectionCount() == 0) {
            databasesTable.setSelection(0);
            currentDatabase = (String) databasesTable.getItem(0).getData();
        }
    }

    /**
     * Builds the sorted role names for the current database. The built-in names are included
     * unless the server roles have loaded and the database is admin; in that case the admin list
     * comes from the server. Names read from the server and names already granted on this database
     * are added to that. The result keeps only names that contain the filter. For example, the
     * filter "read" keeps a role named "ReadAny", because both sides are lower-cased.
     */
    private List<String> roleNames() {
        TreeSet<String> roleNames = new TreeSet<>();
        if (!availableUserRolesLoaded || !"admin".equals(currentDatabase)) {
            roleNames.addAll(MGDocumentDBUser.getBuiltinRoleNames(currentDatabase));
        }
        availableUserRoles.stream().filter(role -> currentDatabase.equals(role.getString("db")))
            .forEach(role -> roleNames.add(role.getString("role")));
        assignedRoles.stream().filter(role -> currentDatabase.equals(role.getString("db")))
            .forEach(role -> roleNames.add(role.getString("role")));
        return roleNames.stream().filter(role -> role.toLowerCase(Locale.ROOT).contains(filter)).toList();
    }

    private void showRoles() {
        List<String> roles = roleNames();
        // An unchanged list only refreshes the checkboxes, which keeps the viewer's state; a
        // different list replaces the input.
        if (roles.equals(rolesViewer.getInput())) {
            rolesViewer.refresh();
        } else {
            rolesViewer.setInput(roles);
        }
    }

    /**
     * A role counts as granted only when a grant matches both the role name and the current
     * database, so the same role on another database does not count.
     */
    private boolean isGranted(String role) {
        return assignedRoles.stream().anyMatch(current -> currentDatabase.equals(current.getString("db")) && role.equals(current.getString("role")));
    }

    /**
     * Does nothing when the state is already as requested, so the change listener fires only on
     * real changes.
     */
    private void setGranted(String role, boolean granted) {
        if (isGranted(role) == granted) {
            return;
        }
        if (granted) {
            assignedRoles.add(new Document("role", role).append("db", currentDatabase));
        } else {
            assignedRoles.removeIf(current -> currentDatabase.equals(current.getString("db")) && role.equals(current.getString("role")));
        }
        changed();
    }

    /**
     * Affects only the roles that are visible now, that is, the current database with the filter
     * applied. Checking skips roles that are already granted, so no duplicates are added. The
     * listener is notified even if nothing changed.
     */
    private void setAllGranted(boolean granted) {
        for (String role : roleNames()) {
            if (granted && !isGranted(role)) {
                assignedRoles.add(new Document("role", role).append("db", currentDatabase));
            } else if (!granted) {
                assignedRoles.removeIf(current -> currentDatabase.equals(current.getString("db")) && role.equals(current.getString("role")));
            }
        }
        changed();
    }

    /**
     * Redraws the bold database markers and the checkboxes, then passes the new grants JSON to the
     * listener.
     */
    private void changed() {
        showDatabases();
        rolesViewer.refresh();
        changeListener.accept(getRoles());
    }
}
