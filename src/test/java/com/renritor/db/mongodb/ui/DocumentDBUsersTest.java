/*
 * Drives the DocumentDB user dialog, the roles control and the user editor through real SWT
 * widgets, then checks the grants the server holds via usersInfo. Each test starts a fresh
 * MongoServer seeded with database shop and user alice, who holds read on shop. The helpers find
 * widgets by position: the first Table of a shell lists databases, the second lists the roles of
 * the selected database, with the role name in column 0 and the granted mark in column 1. Tests
 * that open a shell keep it in the shell field so that disconnect disposes it.
 */
package com.renritor.db.mongodb.ui;

import static host.SwtDriver.button;
import static host.SwtDriver.click;
import static host.SwtDriver.clickCell;
import static host.SwtDriver.column;
import static host.SwtDriver.find;
import static host.SwtDriver.labeled;
import static host.SwtDriver.onNextDialog;
import static host.SwtDriver.show;
import static host.SwtDriver.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.db.mongodb.MongoDBMessages;
import com.renritor.db.mongodb.model.MGDataSource;
import com.renritor.db.mongodb.model.MGDocumentDBUser;
import com.renritor.db.mongodb.ui.controls.DocumentDBRolesControl;
import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import host.EditorWindow;
import host.PluginRegistry;
import host.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.editors.AbstractDatabaseObjectEditor;
import org.jkiss.dbeaver.ui.editors.DatabaseEditorInput;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DocumentDBUsersTest {

    private static final DBRProgressMonitor MONITOR = new DBRProgressMonitor() {
    };

    private MongoServer server;
    private MongoClient client;
    private MGDataSource dataSource;
    private DBECommandContext context;
    private Shell shell;

    /**
     * The stand-in server holds database "shop" and user "alice", who may read it.
     */
    @BeforeEach
    void connect() {
        server = StandInServer.start("localhost", 0);
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setHostName("localhost");
        configuration.setHostPort(String.valueOf(server.getLocalAddress().getPort()));
        // No user name and no mechanism are set, so openClient builds no credential.
        dataSource = new MGDataSource(new DBPDataSourceContainer(configuration));
        client = dataSource.getDefaultContext().getClient();
        client.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
        // alice is created directly on the admin database, bypassing the manager, so every test
        // starts from read on shop.
        client.getDatabase("admin").runCommand(new Document("createUser", "alice").append("pwd", "pw").append("roles", List.of(grant("read", "shop"))));
        context = new DBECommandContext(dataSource.getDefaultContext());
    }

    @AfterEach
    void disconnect() {
        // Tests that only open a dialog never set shell, so it can be null here.
        if (shell != null) {
            shell.dispose();
        }
        client.close();
        server.shutdownNow();
    }

    private static Document grant(String role, String database) {
        return new Document("role", role).append("db", database);
    }

    private List<Document> serverRoles(String user) {
        // Example: right after setup, serverRoles("alice") is [{role: read, db: shop}]; get(0)
        // throws when the user does not exist.
        Document result = client.getDatabase("admin").runCommand(new Document("usersInfo", new Document("user", user).append("db", "admin")));
        return result.getList("users", Document.class).get(0).getList("roles", Document.class);
    }

    private DocumentDBRolesControl grid(MGDocumentDBUser user, List<String> changes) {
        shell = new Shell();
        shell.setLayout(new FillLayout());
        // Every roles text the control reports is appended to changes, which the tests compare
        // against getRoles.
        DocumentDBRolesControl control = new DocumentDBRolesControl(shell, user, changes::add);
        show(shell);
        return control;
    }

    private static void showDatabase(Shell shell, String database) {
        Table databases = find(shell, Table.class).get(0);
        // setSelection does not fire SWT listeners, so the Selection event is sent by hand for the
        // control to switch databases.
        databases.setSelection(column(databases, 0).indexOf(database));
        databases.notifyListeners(SWT.Selection, new Event());
    }

    private static List<String> roles(Shell shell) {
        return column(find(shell, Table.class).get(1), 0);
    }

    private static void toggle(Shell shell, String database, String role) {
        // The shell is shown first, as press does, so the window has caught up before the click.
        show(shell);
        showDatabase(shell, database);
        // Column 1 of the role's row is the cell that flips the grant.
        clickCell(find(shell, Table.class).get(1), roles(shell).indexOf(role), 1);
    }

    private static boolean granted(Shell shell, String role) {
        Table roles = find(shell, Table.class).get(1);
        // A non-empty mark in column 1 means granted; a role that is not listed makes indexOf
        // return -1, and get then throws.
        return !column(roles, 1).get(column(roles, 0).indexOf(role)).isEmpty();
    }

    /**
     * Presses the tool once the window has caught up, as a user would.
     */
    private static void press(Shell shell, String tool) {
        show(shell);
        // Every toolbar is searched and the first item whose text matches is fired; if none
        // matches, the test fails.
        for (ToolBar toolBar : find(shell, ToolBar.class)) {
            for (ToolItem item : toolBar.getItems()) {
                if (item.getText().equals(tool)) {
                    item.notifyListeners(SWT.Selection, new Event());
                    return;
                }
            }
        }
        throw new AssertionError("No tool " + tool);
    }

    @Test
    void createUserDialogFillsAUserThatTheServerThenHolds() throws Exception {
        // The handler is registered before createNewObject opens the dialog; it fills the name,
        // password and confirmation and one grant before pressing OK.
        onNextDialog(dialog -> {
            ((Text) labeled(dialog, MongoDBMessages.documentdb_user_name)).setText("bob");
            ((Text) labeled(dialog, MongoDBMessages.documentdb_password)).setText("secret");
            ((Text) labeled(dialog, MongoDBMessages.documentdb_confirm_password)).setText("secret");
            toggle(dialog, "shop", "readWrite");
            click(button(dialog, "OK"));
        });
        SQLObjectEditor<MGDocumentDBUser, MGDataSource> users = PluginRegistry.createFor("manager", MGDocumentDBUser.class);
        users.createNewObject(MONITOR, context, dataSource, null, Map.of());
        context.saveChanges(MONITOR, Map.of());
        // The server holds exactly the grant made in the dialog, so the pending roles text reached
        // createUser.
        assertEquals(List.of(grant("readWrite", "shop")), serverRoles("bob"));
    }

    @Test
    void rolesGridGrantsAndRevokes() throws Exception {
        List<String> changes = new ArrayList<>();
        MGDocumentDBUser alice = new MGDocumentDBUser(dataSource, "alice");
        DocumentDBRolesControl control = grid(alice, changes);
        // Example: alice starts with read on shop; toggling readWrite grants it and toggling read
        // revokes it, leaving only readWrite.
        control.setAssignments(alice.getRoleAssignments());
        toggle(shell, "shop", "readWrite");
        toggle(shell, "shop", "read");
        assertEquals("[{\"role\": \"readWrite\", \"db\": \"shop\"}]", control.getRoles());
        // Index 1 holds the text after the second toggle only if setAssignments records nothing
        // and each toggle records one entry.
        assertEquals(List.of(control.getRoles()), changes.subList(1, 2));
    }

    @Test
    void editorChangesAreCommandsThatUndoRedoAndSaveToTheServer() throws Exception {
        AbstractDatabaseObjectEditor<MGDocumentDBUser> editor = PluginRegistry.createFor("editor", MGDocumentDBUser.class);
        shell = new EditorWindow(editor, new DatabaseEditorInput(new MGDocumentDBUser(dataSource, "alice"), context), "alice").getShell();
        show(shell);
        // The grants change on the server after the editor has opened, so only Refresh can show
        // dbOwner in place of read.
        client.getDatabase("admin").runCommand(new Document("updateUser", "alice").append("roles", List.of(grant("dbOwner", "shop"))));
        press(shell, "Refresh");
        showDatabase(shell, "shop");
        // The grid updates later, so the check polls until both marks are right.
        waitUntil(() -> granted(shell, "dbOwner") && !granted(shell, "read"));
        toggle(shell, "shop", "dbAdmin");
        assertTrue(context.isDirty() && granted(shell, "dbAdmin"));
        press(shell, "Undo");
        waitUntil(() -> !granted(shell, "dbAdmin"));
        // Undo brings back the state the editor started from, so the context is clean again.
        assertFalse(context.isDirty());
        press(shell, "Redo");
        waitUntil(() -> granted(shell, "dbAdmin"));
        press(shell, "Save");
        assertFalse(context.isDirty());
        // Save sends both grants: the refreshed dbOwner first and the redone dbAdmin after it.
        assertEquals(List.of(grant("dbOwner", "shop"), grant("dbAdmin", "shop")), serverRoles("alice"));
    }

    @Test
    void okNeedsANameAPasswordAndAMatchingConfirmation() throws Exception {
        onNextDialog(dialog -> {
            // JFace keeps the window as its shell's data, which gives access to the error message.
            TitleAreaDialog window = (TitleAreaDialog) dialog.getData();
            Button ok = button(dialog, "OK");
            Text name = labeled(dialog, MongoDBMessages.documentdb_user_name);
            Text password = labeled(dialog, MongoDBMessages.documentdb_password);
            Text confirm = labeled(dialog, MongoDBMessages.documentdb_confirm_password);
            assertFalse(ok.isEnabled());
            // A blank name counts as empty: matching passwords alone do not enable OK.
            name.setText(" ");
            password.setText("abc");
            confirm.setText("abc");
            assertFalse(ok.isEnabled());
            name.setText("bob");
            assertTrue(ok.isEnabled());
            confirm.setText("");
            // An emptied confirmation disables OK without an error message; only a non-empty
            // mismatch, as "ab" against "abc", shows documentdb_password_mismatch.
            assertFalse(ok.isEnabled());
            assertNull(window.getErrorMessage());
            confirm.setText("ab");
            assertFalse(ok.isEnabled());
            assertEquals(MongoDBMessages.documentdb_password_mismatch, window.getErrorMessage());
            password.setText("");
            confirm.setText("");
            // An empty password is refused even when the confirmation matches it.
            assertFalse(ok.isEnabled());
            click(button(dialog, "Cancel"));
        });
        SQLObjectEditor<MGDocumentDBUser, MGDataSource> users = PluginRegistry.createFor("manager", MGDocumentDBUser.class);
        // Cancel makes createNewObject return null and queue nothing.
        assertNull(users.createNewObject(MONITOR, context, dataSource, null, Map.of()));
        assertFalse(context.isDirty());
    }

    @Test
    void filterCheckAllAndClearAllWorkOnTheVisibleRolesOfTheCurrentDatabase() {
        DocumentDBRolesControl control = grid(new MGDocumentDBUser(dataSource, "alice"), new ArrayList<>());
        control.setAssignments(List.of(grant("read", "admin")));
        showDatabase(shell, "shop");
        // Matching ignores case: "READ" leaves read and readWrite and hides dbAdmin, dbOwner and
        // userAdmin.
        find(control, Text.class).get(0).setText("READ");
        assertEquals(List.of("read", "readWrite"), roles(shell));
        // Check all grants only the roles still visible on shop; the grant on admin set earlier
        // stays first.
        click(button(shell, MongoDBMessages.documentdb_check_all));
        assertEquals("[{\"role\": \"read\", \"db\": \"admin\"}, {\"role\": \"read\", \"db\": \"shop\"}, "
            + "{\"role\": \"readWrite\", \"db\": \"shop\"}]", control.getRoles());
        click(button(shell, MongoDBMessages.documentdb_clear_all));
        // Clear all removes just those two shop grants and keeps read on admin.
        assertEquals("[{\"role\": \"read\", \"db\": \"admin\"}]", control.getRoles());
    }

    @Test
    void aFailedRoleLoadShowsTheUnavailableTextAndKeepsTheBuiltinNames() {
        DocumentDBRolesControl control = grid(new MGDocumentDBUser(dataSource, "alice") {
            @Override
            public List<Document> readAvailableRoles(DBRProgressMonitor monitor) throws DBException {
                throw new DBException("No roles");
            }
        }, new ArrayList<>());
        // readAvailableRoles is overridden to throw, so loading fails and the control shows the
        // unavailable text.
        control.loadRoles();
        waitUntil(() -> find(control, Label.class).stream().anyMatch(label -> label.getText().equals(MongoDBMessages.documentdb_roles_unavailable)));
        showDatabase(shell, "admin");
        // The admin list falls back to the built-in names for admin, the five database roles plus
        // the eleven admin ones, sorted.
        assertEquals(MGDocumentDBUser.getBuiltinRoleNames("admin").stream().sorted().toList(), roles(shell));
    }

    @Test
    void theAdminDatabaseListsOnlyLoadedAndGrantedRolesOnceLoaded() {
        DocumentDBRolesControl control = grid(new MGDocumentDBUser(dataSource, "alice") {
            @Override
            public List<Document> readAvailableRoles(DBRProgressMonitor monitor) {
                // The loaded roles put clusterAdmin on admin and read on shop.
                return List.of(grant("clusterAdmin", "admin"), grant("read", "shop"));
            }
        }, new ArrayList<>());
        control.setAssignments(List.of(grant("mine", "admin")));
        control.loadRoles();
        showDatabase(shell, "admin");
        // Once the roles are loaded, admin lists only the loaded clusterAdmin and the granted
        // mine, sorted, with no built-in admin names.
        waitUntil(() -> roles(shell).equals(List.of("clusterAdmin", "mine")));
        showDatabase(shell, "shop");
        // shop still shows its built-in names, sorted: dbAdmin, dbOwner, read, readWrite,
        // userAdmin.
        assertEquals(MGDocumentDBUser.getBuiltinRoleNames("shop").stream().sorted().toList(), roles(shell));
    }
}
