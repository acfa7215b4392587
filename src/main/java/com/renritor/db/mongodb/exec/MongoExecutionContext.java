/*
 * Binds a data source to the one client opened for it; every session it opens is a new
 * MongoSession that reaches the server through this shared client, and the monitor and title
 * passed to openSession are not used.
 */
package com.renritor.db.mongodb.exec;

import com.renritor.db.mongodb.model.MGDataSource;
import com.mongodb.MongoClient;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * The execution context of a data source: its open client.
 */
public class MongoExecutionContext implements DBCExecutionContext {

    private final MGDataSource dataSource;
    private final MongoClient client;

    public MongoExecutionContext(MGDataSource dataSource, MongoClient client) {
        this.dataSource = dataSource;
        this.client = client;
    }

    @Override
    public MGDataSource getDataSource() {
        return dataSource;
    }

    public MongoClient getClient() {
        return client;
    }

    @Override
    public MongoSession openSession(DBRProgressMonitor monitor, String title) {
        return new MongoSession(this);
    }
}
