package org.jkiss.dbeaver.model.struct.cache;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Stand-in for the host program's cache of the objects an owner holds: loaded on first use, then
 * kept in step by the object managers' commands.
 */
public abstract class DBSObjectCache<OWNER, OBJECT extends DBSObject> {

    private List<OBJECT> objects;

    protected abstract List<OBJECT> loadObjects();

    public synchronized List<OBJECT> getAllObjects() {
        if (objects == null) {
            objects = new ArrayList<>(loadObjects());
        }
        return List.copyOf(objects);
    }

    public OBJECT getObject(String name) {
        return getAllObjects().stream().filter(object -> name.equals(object.getName())).findFirst().orElse(null);
    }

    public synchronized void cacheObject(OBJECT object) {
        if (objects != null) {
            objects.add(object);
        }
    }

    public synchronized void removeObject(OBJECT object) {
        if (objects != null) {
            objects.removeIf(cached -> cached.getName().equals(object.getName()));
        }
    }
}
