/*
 * Tests the MongoDB connection pages inside the host's connection dialog for the mongodb,
 * documentdb and ferretdb drivers. Each test writes stored settings to a properties file, loads
 * them into a data source and opens the dialog without blocking. It then works the widgets through
 * SwtDriver as a user would, presses Finish through finish, and checks the configuration the pages
 * saved. The fields dataSource, dialog and shell belong to the last dialog opened: open sets them
 * and finish and close read them, so open must come first. Finish closes the dialog itself, so a
 * test that opens several dialogs calls close only for those it does not finish.
 */
package com.renritor.db.mongodb.views;

import static host.SwtDriver.button;
import static host.SwtDriver.click;
import static host.SwtDriver.find;
import static host.SwtDriver.labeled;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.db.mongodb.MGConstants;

import host.ConnectionDialog;
import host.ConnectionFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriverConfigurationType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionPagesTest {

    /**
     * JUnit gives every test a new empty folder. A settings file is named after its driver, so
     * opening the same driver twice in one test overwrites the earlier file.
     */
    @TempDir
    Path folder;
    /**
     * The connection loaded by the last open; the dialog saves into this object when Finish is
     * pressed.
     */
    private DBPDataSourceContainer dataSource;
    private ConnectionDialog dialog;
    /**
     * Null until open runs, which close checks for.
     */
    private Shell shell;

    /**
     * Opens the host's connection dialog of the driver for a stored connection.
     */
    private Shell open(String driver, String... settings) throws Exception {
        // Each setting is one "key=value" line, and keys with a "provider." or "property." prefix
        // become provider or driver properties. With no settings the file is empty, and the
        // connection starts with no host, URL, user or auth model.
        Path file = folder.resolve(driver + ".properties");
        Files.write(file, List.of(settings));
        dataSource = ConnectionFile.load(file);
        dialog = new ConnectionDialog(null, driver, dataSource);
        // Without this, open would run the event loop until the dialog closed and the test would
        // hang.
        dialog.setBlockOnOpen(false);
        dialog.open();
        shell = dialog.getShell();
        return shell;
    }

    /**
     * Asserts that Finish is enabled before clicking, because notifyListeners delivers the event
     * even to a disabled button. The click runs okPressed, which makes every page save into
     * dataSource and closes the dialog; the saved configuration is then read back from the data
     * source.
     */
    private DBPConnectionConfiguration finish() {
        // The Finish label carries a mnemonic "&", which button strips before comparing.
        Button finish = button(shell, "Finish");
        assertTrue(finish.isEnabled());
        click(finish);
        return dataSource.getConnectionConfiguration();
    }

    /**
     * Text.setText fires a Modify event, so the page reacts as it would to typing. The cast fails
     * if the control after the label is not a Text.
     */
    private static void type(Shell shell, String label, String value) {
        ((Text) labeled(shell, label)).setText(value);
    }

    private static void select(Combo combo, String item) {
        // Combo.select sends no Selection event, hence the explicit notify below. An item not in
        // the list gives index -1, which select ignores, so the old choice stays.
        combo.select(combo.indexOf(item));
        combo.notifyListeners(SWT.Selection, null);
    }

    @AfterEach
    void close() {
        // shell is null when open never ran and already disposed after Finish.
        if (shell != null && !shell.isDisposed()) {
            dialog.close();
        }
    }

    @Test
    void mongoDbPageSavesAddressCredentialsAndDriverProperties() throws Exception {
        // Only Host, Source and connectTimeout are changed, so the other stored values must come
        // back unchanged after saving.
        open("mongodb", "host=db1", "port=27018", "database=shop", "provider.replicaSet=rs0", "user=bob", "password=pw",
            "provider.@dbeaver-mongo-cred-mechanism@=SCRAM-SHA-1", "property.connectTimeout=10");
        assertEquals("db1", ((Text) labeled(shell, "Host")).getText());
        assertTrue(button(shell, "Manual").getSelection());
        type(shell, "Host", "db2");
        type(shell, "Source", "users");
        type(shell, "connectTimeout", "20");
        // click flips the checkbox, so the saved "false" shows that the box loaded checked.
        click(button(shell, "Show all databases"));
        DBPConnectionConfiguration saved = finish();
        assertEquals("db2", saved.getHostName());
        assertEquals("27018", saved.getHostPort());
        assertEquals("shop", saved.getDatabaseName());
        assertEquals("rs0", saved.getProviderProperty("replicaSet"));
        assertEquals("SCRAM-SHA-1", saved.getProviderProperty("@dbeaver-mongo-cred-mechanism@"));
        assertEquals("bob", saved.getUserName());
        assertEquals("pw", saved.getUserPassword());
        // The source typed under "Source" is saved under the older "@dbeaver-auth-source@" key by
        // this page.
        assertEquals("users", saved.getProviderProperty("@dbeaver-auth-source@"));
        assertEquals("false", saved.getProviderProperty("showAllDatabases"));
        assertEquals("20", saved.getProperty("connectTimeout"));
        // Manual mode saves the URL as an empty string rather than leaving it null.
        assertEquals("", saved.getUrl());
    }

    @Test
    void documentDbPageSavesUrlAndCredentialsWithItsLogo() throws Exception {
        open("documentdb", "url=mongodb://docdb:27017/?tls=true", "user=amy");
        // The first tab holds the driver's main page, so this checks that the page supplies an
        // image.
        assertNotNull(find(shell, TabFolder.class).get(0).getItem(0).getImage());
        assertTrue(button(shell, "URL").getSelection());
        assertEquals("amy", ((Text) labeled(shell, "User")).getText());
        // The trailing space must survive, so the password is saved untrimmed.
        type(shell, "Password", "secret ");
        DBPConnectionConfiguration saved = finish();
        assertEquals("mongodb://docdb:27017/?tls=true", saved.getUrl());
        // No "type" was stored, so the connection loaded as MANUAL; the page switched it to URL
        // because a URL was present.
        assertEquals(DBPDriverConfigurationType.URL, saved.getConfigurationType());
        assertEquals("amy", saved.getUserName());
        assertEquals("secret ", saved.getUserPassword());
    }

    @Test
    void ferretDbPageSavesAddressAndItsDefaultAuthModel() throws Exception {
        // The ferretdb page labels its fields "User name" and "Database", where the mongodb page
        // uses "User".
        open("ferretdb", "host=fh", "port=27019");
        type(shell, "Database", "db");
        type(shell, "User name", "u");
        type(shell, "Password", "p");
        DBPConnectionConfiguration saved = finish();
        // No auth model was stored, so this id comes from the page's default.
        assertEquals("ferretdb_default", saved.getAuthModelId());
        assertEquals("fh", saved.getHostName());
        assertEquals("db", saved.getDatabaseName());
        assertEquals(DBPDriverConfigurationType.MANUAL, saved.getConfigurationType());
        assertEquals("", saved.getUrl());
        assertEquals("u", saved.getUserName());
        assertEquals("p", saved.getUserPassword());
    }

    @Test
    void ferretDbAuthOffersItsMechanismsWithScramSha256ByDefault() throws Exception {
        // With empty settings, the mechanism list and its defaults come from the page alone.
        open("ferretdb");
        Combo mechanism = labeled(shell, "Mechanism");
        // The items must equal the constant list in the same order.
        assertEquals(MGConstants.SUPPORTED_FERRETDB_AUTH_MECHANISMS, List.of(mechanism.getItems()));
        assertEquals("SCRAM-SHA-256", mechanism.getText());
        DBPConnectionConfiguration saved = finish();
        assertEquals("SCRAM-SHA-256", saved.getProviderProperty("authMechanism"));
        // authSource is saved as "admin" although nothing was typed.
        assertEquals("admin", saved.getProviderProperty("authSource"));
    }

    @Test
    void mongoDbAuthHidesUserAndSourceForTheFirstMechanism() throws Exception {
        // The stored auth model picks the auth panel, here the mongodb one on the ferretdb driver.
        open("ferretdb", "auth-model=mongodb_default");
        Combo mechanism = labeled(shell, "Mechanism");
        assertEquals(MGConstants.SUPPORTED_AUTH_MECHANISMS, List.of(mechanism.getItems()));
        assertEquals("NONE", mechanism.getText());
        Text user = labeled(shell, "User name");
        Text source = labeled(shell, "Source");
        Text password = labeled(shell, "Password");
        // All three must be off: while the mechanism is "NONE", user and source are hidden and the
        // password is disabled.
        assertFalse(user.getVisible() || source.getVisible() || password.getEnabled());
        // The helper sends the Selection event that the panel listens for.
        select(mechanism, "SCRAM-SHA-1");
        assertTrue(user.getVisible() && source.getVisible() && password.getEnabled());
        DBPConnectionConfiguration saved = finish();
        assertEquals("SCRAM-SHA-1", saved.getProviderProperty("authMechanism"));
        assertEquals("mongodb_default", saved.getAuthModelId());
    }

    @Test
    void documentDbAuthTakesUserAndPassword() throws Exception {
        open("ferretdb", "auth-model=documentdb_default", "user=old");
        // labeled throws AssertionError when no "Mechanism:" label exists, so the documentdb panel
        // has no mechanism field.
        assertThrows(AssertionError.class, () -> labeled(shell, "Mechanism"));
        assertEquals("old", ((Text) labeled(shell, "User name")).getText());
        type(shell, "User name", "new");
        type(shell, "Password", "pw");
        DBPConnectionConfiguration saved = finish();
        assertEquals("new", saved.getUserName());
        assertEquals("pw", saved.getUserPassword());
        assertEquals("documentdb_default", saved.getAuthModelId());
    }

    @Test
    void advancedPageSavesCausalConsistencyAndLegacyServer() throws Exception {
        open("mongodb");
        click(button(shell, "Enable causal consistency"));
        click(button(shell, "Legacy server"));
        DBPConnectionConfiguration saved = finish();
        // The first key is a provider property and the second a driver property, so the test
        // checks that the two are kept apart.
        assertEquals("true", saved.getProviderProperty("casualConsistency"));
        assertEquals("true", saved.getProperty("legacyServer"));
    }

    @Test
    void legacyServerIsWrittenOnlyWhenChanged() throws Exception {
        open("ferretdb");
        DBPConnectionConfiguration saved = finish();
        // With the checkbox untouched, legacyServer stays unset, while casualConsistency is
        // written even when false.
        assertNull(saved.getProperty("legacyServer"));
        assertEquals("false", saved.getProviderProperty("casualConsistency"));
    }

    @Test
    void addressModeFollowsTheStoredUrl() throws Exception {
        // No close here, because finish closes each dialog before the next open replaces the
        // fields.
        for (String driver : List.of("mongodb", "documentdb", "ferretdb")) {
            // A "mongodb+srv" URL puts every driver's page in URL mode with Host hidden.
            open(driver, "url=mongodb+srv://cluster.example");
            assertTrue(button(shell, "URL").getSelection(), driver);
            assertFalse(labeled(shell, "Host").isVisible(), driver);
            click(button(shell, "Manual"));
            assertTrue(labeled(shell, "Host").isVisible(), driver);
            // Switching to Manual and saving clears the stored URL to "".
            assertEquals("", finish().getUrl(), driver);
        }
        for (String driver : List.of("mongodb", "documentdb")) {
            // A URL without a MongoDB scheme leaves the page in Manual mode.
            open(driver, "url=http://not-mongo");
            assertTrue(button(shell, "Manual").getSelection(), driver);
            // This dialog is not finished, so it must be closed here; AfterEach only closes the
            // last shell.
            close();
        }
    }

    @Test
    void finishNeedsTheFieldsOfTheCurrentMode() throws Exception {
        for (String driver : List.of("documentdb", "ferretdb")) {
            open(driver, "url=mongodb://a");
            Button finish = button(shell, "Finish");
            // A URL of only whitespace counts as empty and disables Finish.
            type(shell, "URL", " ");
            assertFalse(finish.isEnabled(), driver);
            click(button(shell, "Manual"));
            // Manual mode is judged on its own fields, so the blank URL no longer matters;
            // emptying Port then disables Finish.
            assertTrue(finish.isEnabled(), driver);
            type(shell, "Port", "");
            assertFalse(finish.isEnabled(), driver);
            close();
        }
        open("mongodb");
        type(shell, "Host", "");
        // In URL mode with no stored URL, Finish stays disabled.
        click(button(shell, "URL"));
        assertFalse(button(shell, "Finish").isEnabled());
        close();
        open("ferretdb", "auth-model=mongodb_default");
        // In the mongodb panel, an empty Source blocks Finish once a user name is given.
        type(shell, "Source", "");
        type(shell, "User name", "u");
        assertFalse(button(shell, "Finish").isEnabled());
    }

    @Test
    void staleSeedAndLegacyAuthPropertiesAreRemovedOnSave() throws Exception {
        for (String driver : List.of("mongodb", "documentdb")) {
            // "seed0" and "@dbeaver-auth@0" must be dropped on save, while an unrelated provider
            // property is kept.
            open(driver, "provider.seed0=h:1", "provider.@dbeaver-auth@0=bob:admin:pw", "provider.kept=yes");
            DBPConnectionConfiguration saved = finish();
            assertNull(saved.getProviderProperty("seed0"), driver);
            assertNull(saved.getProviderProperty("@dbeaver-auth@0"), driver);
            assertEquals("yes", saved.getProviderProperty("kept"), driver);
        }
    }

    @Test
    void legacyAuthValueIsRead() throws Exception {
        // The legacy value is split into user, source and password on its first two colons only,
        // so "bob:src:p:w" gives user "bob" and password "p:w".
        open("mongodb", "provider.@dbeaver-auth@0=bob:src:p:w");
        assertEquals("bob", ((Text) labeled(shell, "User")).getText());
        assertEquals("p:w", ((Text) labeled(shell, "Password")).getText());
        close();
        // The legacy value wins over the stored user "x".
        open("ferretdb", "auth-model=mongodb_default", "user=x", "provider.@dbeaver-auth@0=bob:src:pw");
        assertEquals("bob", ((Text) labeled(shell, "User name")).getText());
        assertEquals("pw", ((Text) labeled(shell, "Password")).getText());
    }

    @Test
    void authMechanismAndSourceTakePrecedenceOverOlderKeys() throws Exception {
        // When both are stored, the newer authMechanism and authSource keys win; the second dialog
        // shows that the older keys are used when they stand alone.
        open("ferretdb", "auth-model=mongodb_default", "provider.authMechanism=PLAIN", "provider.authSource=a",
            "provider.@dbeaver-mongo-cred-mechanism@=SCRAM-SHA-1", "provider.@dbeaver-auth-source@=b");
        assertEquals("PLAIN", ((Combo) labeled(shell, "Mechanism")).getText());
        assertEquals("a", ((Text) labeled(shell, "Source")).getText());
        close();
        open("ferretdb", "auth-model=mongodb_default",
            "provider.@dbeaver-mongo-cred-mechanism@=SCRAM-SHA-1", "provider.@dbeaver-auth-source@=b");
        assertEquals("SCRAM-SHA-1", ((Combo) labeled(shell, "Mechanism")).getText());
        assertEquals("b", ((Text) labeled(shell, "Source")).getText());
    }
}
