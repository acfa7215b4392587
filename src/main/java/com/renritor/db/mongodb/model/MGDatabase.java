/*
 * Names a server database within an MGDataSource and lists its collections through
 * collectionCache; both the cache load and getDatabase address the server by the current name.
 */
package com.renritor.db.mongodb.model;

import com.renritor.db.mongodb.exec.MongoSession;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

/**
 * A database of a data source.
 */
public class MGDatabase implements DBSObject {

    private final MGDataSource dataSource;
    private String name;
    private final DBSObjectCache<MGDatabase, MGCollection> collectionCache = new DBSObjectCache<>() {
        @Override
        protected List<MGCollection> loadObjects() {
            List<MGCollection> collections = new ArrayList<>();
            // The load uses the data source's default client rather than a session, and every
            // collection it finds is marked as already persisted.
            for (String collectionName : dataSource.getDefaultContext().getClient().getDatabase(name).listCollectionNames()) {
                collections.add(new MGCollection(MGDatabase.this, collectionName, true));
            }
            return collections;
        }
    };

    public MGDatabase(MGDataSource dataSource, String name) {
        this.dataSource = dataSource;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Changing the name changes which server database later cache loads and getDatabase calls
     * reach; the collections already in the cache keep referring to this object.
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public MGDataSource getDataSource() {
        return dataSource;
    }

    public MongoDatabase getDatabase(MongoSession session) {
        return session.getExecutionContext().getClient().getDatabase(name);
    }

    public DBSObjectCache<MGDatabase, MGCollection> getCollectionCache() {
        return collectionCache;
    }
}
