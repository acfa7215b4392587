/*
 * Names a collection inside an MGDatabase and resolves it to a driver handle on demand through the
 * session's client.
 */
package com.renritor.db.mongodb.model;

import com.renritor.db.mongodb.exec.MongoSession;
import com.mongodb.client.MongoCollection;

import org.bson.Document;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A collection of a database.
 */
public class MGCollection implements DBSObject {

    private final MGDatabase database;
    private String name;
    /**
     * False for a collection that is not yet created on the server.
     */
    private final boolean persisted;

    public MGCollection(MGDatabase database, String name, boolean persisted) {
        this.database = database;
        this.name = name;
        this.persisted = persisted;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MGDatabase getDatabase() {
        return database;
    }

    @Override
    public MGDataSource getDataSource() {
        return database.getDataSource();
    }

    /**
     * The handle is looked up by the current name on each call, so after setName it points at the
     * new name, even before the server has renamed anything.
     */
    public MongoCollection<Document> getCollection(MongoSession session) {
        return database.getDatabase(session).getCollection(name);
    }
}
