/*
 * Stand-in for the host platform's distributed lock: an in-process registry of held keys. A lock
 * is held by the DLock object that took it, until it is unlocked or closed.
 */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DLock implements AutoCloseable {

    private static final Map<String, DLock> HELD = new ConcurrentHashMap<>();

    private final String key;

    private final String owner = Thread.currentThread().getName();

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    /**
     * The thread name of the lock holding the key, or null when the key is free.
     */
    public static String getHolder(String key) {
        DLock lock = HELD.get(key);
        return lock == null ? null : lock.owner;
    }

    public boolean tryLock() {
        return HELD.putIfAbsent(key, this) == null || HELD.get(key) == this;
    }

    public void unlock() {
        HELD.remove(key, this);
    }

    @Override
    public void close() {
        unlock();
    }
}
