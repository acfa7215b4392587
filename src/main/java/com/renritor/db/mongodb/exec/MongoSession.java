package com.renritor.db.mongodb.exec;

import org.jkiss.dbeaver.model.exec.DBCSession;

/**
 * A session opened on an execution context; the work of a session goes through the context's
 * client.
 */
public class MongoSession implements DBCSession {

    private final MongoExecutionContext executionContext;

    public MongoSession(MongoExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    public MongoExecutionContext getExecutionContext() {
        return executionContext;
    }

    @Override
    public void close() {
    }
}
