package host;

import com.renritor.db.mongodb.model.MGCollection;
import com.renritor.db.mongodb.model.MGDataSource;
import com.renritor.db.mongodb.model.MGDatabase;
import com.mongodb.MongoClient;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEObjectRenamer;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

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
 * </pre>
 * The database commands run the object's manager through a command context on the connection's
 * data source, save, and print the server's databases, or the database's collections.
 */
public final class Main {

    private static final DBRProgressMonitor MONITOR = new DBRProgressMonitor() {
    };

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Display display = Display.getDefault();
        try {
            switch (args.length == 0 ? "" : args[0]) {
                case "connect" -> connect(args[1], Path.of(args[2]));
                case "server" -> {
                    StandInServer.start("localhost", Integer.parseInt(args[1]));
                    System.out.println("Stand-in server listening on localhost:" + args[1]);
                    Thread.sleep(Long.MAX_VALUE);
                }
                case "create-database", "drop-database", "create-collection", "rename-collection", "drop-collection" -> editDatabases(args);
                default -> {
                    System.err.println("Commands: connect, server, create-database, drop-database, create-collection, rename-collection, drop-collection");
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

    private static void connect(String driverId, Path file) throws Exception {
        DBPDataSourceContainer dataSource = ConnectionFile.load(file);
        if (new ConnectionDialog(null, driverId, dataSource).open() == Window.OK) {
            ConnectionFile.save(dataSource, file).forEach((key, value) -> System.out.println(key + "=" + value));
        } else {
            System.out.println("Cancelled");
        }
    }
}
