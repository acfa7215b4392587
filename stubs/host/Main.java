package host;

import com.renritor.db.mongodb.model.MGCollection;
import com.renritor.db.mongodb.model.MGDataSource;
import com.renritor.db.mongodb.model.MGDatabase;
import com.renritor.db.mongodb.model.MGDocumentDBUser;
import com.mongodb.MongoClient;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;

import org.bson.Document;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectRenamer;
import org.jkiss.dbeaver.model.impl.edit.DBECommandAdapter;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.ui.editors.AbstractDatabaseObjectEditor;
import org.jkiss.dbeaver.ui.editors.DatabaseEditorInput;

/**
 * Host stand-in: does the host program's part for each job of the plug-in, from the command line.
 * <pre>
 * connect DRIVER FILE                  opens the connection dialog of driver mongodb,
 *                                      documentdb or ferretdb for the connection file; Finish
 *                                      writes the file and prints it
 * server PORT                          runs the stand-in server on localhost:PORT until killed
 * create-database FILE                 asks a name and creates that database
 * drop-database FILE DB
 * create-collection FILE DB            asks a name and creates that collection in DB
 * rename-collection FILE DB COL NAME   renames collection COL of DB to NAME
 * drop-collection FILE DB COL
 * create-user FILE                     opens the create-user dialog; OK creates the user
 * edit-roles FILE USER                 opens the roles editor of USER in a window
 * </pre>
 * The database commands run the object's manager through a command context on the connection's
 * data source, save, and print the server's databases, or the database's collections. The user
 * commands print the user's roles as the server holds them after each save.
 */
public final class Main {

    private static final DBRProgressMonitor MONITOR = new DBRProgressMonitor() {
    };

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 1 && args[0].equals("server")) {
            StandInServer.start("localhost", Integer.parseInt(args[1]));
            System.out.println("Stand-in server listening on localhost:" + args[1]);
            Thread.sleep(Long.MAX_VALUE);
        }
        Display display = Display.getDefault();
        try {
            switch (args.length == 0 ? "" : args[0]) {
                case "connect" -> connect(args[1], Path.of(args[2]));
                case "create-database", "drop-database", "create-collection", "rename-collection", "drop-collection" -> editDatabases(args);
                case "create-user" -> createUser(Path.of(args[1]));
                case "edit-roles" -> editRoles(Path.of(args[1]), args[2]);
                default -> {
                    System.err.println("Commands: connect, server, create-database, drop-database, create-collection, "
                        + "rename-collection, drop-collection, create-user, edit-roles");
                    System.exit(2);
                }
            }
        } finally {
            display.dispose();
        }
        System.exit(0);
    }

    private static void editDatabases(String[] args) throws Exception {
        MGDataSource dataSource = new MGDataSource(ConnectionFile.load(Path.of(args[1])));
        DBECommandContext context = new DBECommandContext(dataSource.getDefaultContext());
        SQLObjectEditor<MGDatabase, MGDataSource> databaseManager = PluginRegistry.createFor("manager", MGDatabase.class);
        SQLObjectEditor<MGCollection, MGDatabase> collectionManager = PluginRegistry.createFor("manager", MGCollection.class);
        MGDatabase database = args.length > 2 ? dataSource.getDatabase(args[2]) : null;
        if (args.length > 2 && database == null) {
            throw new DBException("No database " + args[2]);
        }
        switch (args[0]) {
            case "create-database" -> databaseManager.createNewObject(MONITOR, context, dataSource, null, Map.of());
            case "drop-database" -> databaseManager.deleteObject(context, database, Map.of());
            case "create-collection" -> collectionManager.createNewObject(MONITOR, context, database, null, Map.of());
            case "rename-collection" -> ((DBEObjectRenamer<MGCollection>) collectionManager).renameObject(context, collection(database, args[3]), args[4]);
            default -> collectionManager.deleteObject(context, collection(database, args[3]), Map.of());
        }
        context.saveChanges(MONITOR, Map.of());
        MongoClient client = dataSource.getDefaultContext().getClient();
        if (args[0].endsWith("-database")) {
            System.out.println("Databases: " + client.listDatabaseNames().into(new ArrayList<>()));
        } else {
            System.out.println("Collections of " + database.getName() + ": " + client.getDatabase(database.getName()).listCollectionNames().into(new ArrayList<>()));
        }
        client.close();
    }

    private static MGCollection collection(MGDatabase database, String name) throws DBException {
        MGCollection collection = database.getCollectionCache().getObject(name);
        if (collection == null) {
            throw new DBException("No collection " + name + " in " + database.getName());
        }
        return collection;
    }

    private static void createUser(Path file) throws Exception {
        MGDataSource dataSource = new MGDataSource(ConnectionFile.load(file));
        DBECommandContext context = new DBECommandContext(dataSource.getDefaultContext());
        SQLObjectEditor<MGDocumentDBUser, MGDataSource> manager = PluginRegistry.createFor("manager", MGDocumentDBUser.class);
        MGDocumentDBUser user = manager.createNewObject(MONITOR, context, dataSource, null, Map.of());
        context.saveChanges(MONITOR, Map.of());
        if (user != null) {
            printServerRoles(dataSource, user.getName());
        }
    }

    private static void editRoles(Path file, String userName) throws Exception {
        MGDataSource dataSource = new MGDataSource(ConnectionFile.load(file));
        DBECommandContext context = new DBECommandContext(dataSource.getDefaultContext());
        context.addCommandListener(new DBECommandAdapter() {
            @Override
            public void onSave() {
                printServerRoles(dataSource, userName);
            }
        });
        AbstractDatabaseObjectEditor<MGDocumentDBUser> editor = PluginRegistry.createFor("editor", MGDocumentDBUser.class);
        Shell shell = new EditorWindow(editor, new DatabaseEditorInput(new MGDocumentDBUser(dataSource, userName), context), "Roles of " + userName).getShell();
        shell.open();
        while (!shell.isDisposed()) {
            if (!shell.getDisplay().readAndDispatch()) {
                shell.getDisplay().sleep();
            }
        }
    }

    private static void printServerRoles(MGDataSource dataSource, String userName) {
        Document result = dataSource.getDefaultContext().getClient().getDatabase("admin")
            .runCommand(new Document("usersInfo", new Document("user", userName).append("db", "admin")));
        result.getList("users", Document.class).forEach(user -> System.out.println("Roles of " + userName + " on the server: " + new Document("roles", user.get("roles")).toJson()));
    }

    private static void connect(String driverId, Path file) throws Exception {
        DBPDataSourceContainer dataSource = ConnectionFile.load(file);
        if (new ConnectionDialog(null, driverId, dataSource).open() == Window.OK) {
            ConnectionFile.save(dataSource, file).forEach((key, value) -> System.out.println(key + "=" + value));
        } else {
            System.out.println("Cancelled");
        }
    }
}
