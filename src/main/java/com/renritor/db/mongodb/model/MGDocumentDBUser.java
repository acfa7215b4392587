package com.renritor.db.mongodb.model;

import com.mongodb.MongoException;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A DocumentDB user of a data source. Users live in the admin database; each of their grants is a
 * {role, db} document.
 */
public class MGDocumentDBUser implements DBSObject {

    private static final String USERS_DATABASE = "admin";
    private static final List<String> DATABASE_ROLES = List.of("read", "readWrite", "dbAdmin", "dbOwner", "userAdmin");
    private static final List<String> ADMIN_ROLES = List.of(
        "readAnyDatabase", "readWriteAnyDatabase", "dbAdminAnyDatabase", "userAdminAnyDatabase",
        "clusterAdmin", "clusterManager", "clusterMonitor", "hostManager", "backup", "restore", "root");

    private final MGDataSource dataSource;
    private String name;
    private String password;
    /**
     * The pending grants as a JSON array text; null until the roles are changed.
     */
    private String roles;

    public MGDocumentDBUser(MGDataSource dataSource, String name) {
        this.dataSource = dataSource;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    @Override
    public MGDataSource getDataSource() {
        return dataSource;
    }

    /**
     * The grants of the pending roles text once one is set, else the server's.
     */
    public List<Document> getRoleAssignments() throws DBException {
        if (roles != null) {
            try {
                return Document.parse("{\"roles\": " + roles + "}").getList("roles", Document.class);
            } catch (RuntimeException e) {
                throw new DBException("Can't parse the roles " + roles, e);
            }
        }
        try {
            Document result = usersDatabase().runCommand(new Document("usersInfo", new Document("user", name).append("db", USERS_DATABASE)));
            List<Document> users = result.getList("users", Document.class);
            return users.isEmpty() ? new ArrayList<>() : toGrants(users.get(0).getList("roles", Document.class));
        } catch (MongoException e) {
            throw new DBException("Can't read the roles of user " + name, e);
        }
    }

    /**
     * The roles the server offers, read with rolesInfo.
     */
    public List<Document> readAvailableRoles(DBRProgressMonitor monitor) throws DBException {
        try {
            Document result = usersDatabase().runCommand(new Document("rolesInfo", 1).append("showBuiltinRoles", true));
            return toGrants(result.getList("roles", Document.class));
        } catch (MongoException e) {
            throw new DBException("Can't read the server's roles", e);
        }
    }

    /**
     * The built-in roles that apply on the database; the admin database adds the roles over all
     * databases and the cluster.
     */
    public static List<String> getBuiltinRoleNames(String database) {
        if (!USERS_DATABASE.equals(database)) {
            return DATABASE_ROLES;
        }
        List<String> roleNames = new ArrayList<>(DATABASE_ROLES);
        roleNames.addAll(ADMIN_ROLES);
        return roleNames;
    }

    private MongoDatabase usersDatabase() {
        return dataSource.getDefaultContext().getClient().getDatabase(USERS_DATABASE);
    }

    private static List<Document> toGrants(List<Document> roles) {
        List<Document> grants = new ArrayList<>();
        for (Document role : roles) {
            grants.add(new Document("role", role.getString("role")).append("db", role.getString("db")));
        }
        return grants;
    }
}
