/*
 * Unlike a real MongoDB server, this one keeps users only in memory, checks no credentials and
 * holds no user-defined roles. So rolesInfo lists built-in roles only when showBuiltinRoles is
 * true, and otherwise returns an empty list.
 */
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

/**
 * Stand-in MongoDB server: mongo-java-server's in-memory backend, bound to a port of this machine.
 * It adds the user and role commands that the model sends and mongo-java-server lacks
 * (createUser, updateUser, usersInfo, rolesInfo), from its own in-memory users and built-in roles.
 * It authenticates no one. Nothing it holds outlives it.
 */
public class StandInServer extends MemoryBackend {

    private static final List<String> DATABASE_ROLES = List.of("read", "readWrite", "dbAdmin", "dbOwner", "userAdmin");
    private static final List<String> ADMIN_ROLES = List.of(
        "readAnyDatabase", "readWriteAnyDatabase", "dbAdminAnyDatabase", "userAdminAnyDatabase",
        "clusterAdmin", "clusterManager", "clusterMonitor", "hostManager", "backup", "restore", "root", "__system");

    /**
     * Users by "database.user".
     */
    private final Map<String, Document> users = new LinkedHashMap<>();

    public static MongoServer start(String host, int port) {
        MongoServer server = new MongoServer(new StandInServer());
        server.bind(host, port);
        return server;
    }

    @Override
    public synchronized Document handleCommand(Channel channel, String database, String command, Document query) {
        switch (command) {
            case "createUser" -> {
                String id = database + "." + query.get("createUser");
                if (users.containsKey(id)) {
                    throw new MongoServerError(51003, "User \"" + query.get("createUser") + "@" + database + "\" already exists");
                }
                // The pwd field is dropped. A user holds only _id, user, db and roles, while
                // MongoDB's usersInfo also reports fields such as userId and mechanisms.
                Document user = new Document("_id", id).append("user", query.get("createUser")).append("db", database);
                users.put(id, user.append("roles", grants(database, query.get("roles"))));
                return new Document("ok", 1.0);
            }
            case "updateUser" -> {
                Document user = users.get(database + "." + query.get("updateUser"));
                if (user == null) {
                    throw new MongoServerError(11, "Could not find user \"" + query.get("updateUser") + "@" + database + "\"");
                }
                if (query.containsKey("roles")) {
                    user.put("roles", grants(database, query.get("roles")));
                }
                return new Document("ok", 1.0);
            }
            case "usersInfo" -> {
                Object filter = query.get("usersInfo");
                String userDatabase = filter instanceof Document userFilter ? (String) userFilter.get("db") : database;
                Object userName = filter instanceof Document userFilter ? userFilter.get("user") : filter;
                List<Document> found = users.values().stream()
                    .filter(user -> userDatabase.equals(user.get("db")) && (!(userName instanceof String) || userName.equals(user.get("user"))))
                    .toList();
                return new Document("users", found).append("ok", 1.0);
            }
            case "rolesInfo" -> {
                List<Document> roles = new ArrayList<>();
                if (Boolean.TRUE.equals(query.get("showBuiltinRoles"))) {
                    List<String> names = new ArrayList<>(DATABASE_ROLES);
                    if ("admin".equals(database)) {
                        names.addAll(ADMIN_ROLES);
                    }
                    names.forEach(name -> roles.add(new Document("role", name).append("db", database).append("isBuiltin", true)));
                }
                return new Document("roles", roles).append("ok", 1.0);
            }
            default -> {
                return super.handleCommand(channel, database, command, query);
            }
        }
    }

    /**
     * A role given by name alone is a role of the command's database.
     */
    private static List<Document> grants(String database, Object roles) {
        List<Document> grants = new ArrayList<>();
        for (Object role : (List<?>) roles) {
            grants.add(role instanceof Document grant
                ? new Document("role", grant.get("role")).append("db", grant.get("db"))
                : new Document("role", role).append("db", database));
        }
        return grants;
    }
}
