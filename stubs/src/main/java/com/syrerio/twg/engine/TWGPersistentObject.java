/*
 * Stand-in for the engine's persistent object: saving gives it an object id if it has none and
 * keeps what its saveData writes, in memory under that id; destroying forgets it.
 */
package com.syrerio.twg.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class TWGPersistentObject {

    private static final AtomicLong nextObjectID = new AtomicLong(1);
    private static final Map<Long, TWGPersistentObjectDictionary> saved = new ConcurrentHashMap<Long, TWGPersistentObjectDictionary>();

    private volatile long objectID;

    static long newObjectID() {
        return nextObjectID.getAndIncrement();
    }

    void setObjectID(long objectID) {
        this.objectID = objectID;
    }

    long objectID() {
        return objectID;
    }

    public long ObjectID() throws InvalidObjectIDException {
        if (objectID == 0) {
            throw new InvalidObjectIDException(getClass().getName() + " has no object id: it was never saved");
        }
        return objectID;
    }

    public int PersistID() throws InvalidObjectIDException {
        return toPersistID(ObjectID());
    }

    /** The database key of the object with this object id. */
    public static int toPersistID(long objectID) {
        return (int) objectID;
    }

    public void save() throws TWGPersistentObjectSaveException {
        if (objectID == 0) {
            objectID = newObjectID();
        }
        TWGPersistentObjectDictionary dictionary = new TWGPersistentObjectDictionary();
        saveData(dictionary);
        saved.put(objectID, dictionary);
    }

    protected void saveData(TWGPersistentObjectDictionary dictionary) throws TWGPersistentObjectSaveException {
    }

    protected void restoreData(TWGPersistentObjectDictionary dictionary, boolean resolveObjectReferences)
        throws TWGPersistentObjectRestoreException {
    }

    public void Destroy() throws TWGObjectDestroyException {
        saved.remove(objectID);
    }
}
