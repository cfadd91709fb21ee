package za.co.zendevel.vp.client.index.boot;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Class loader that hands out one lock object per class name. The locks are
 * only held weakly, so they can be collected once no thread uses them.
 */
public class WeakLockingClassLoader extends ClassLoader {

    /**
     * Keys are held weakly; each value is a WeakReference to its own key, since a strong value
     * would keep the key, and so the entry, alive.
     */
    private final Map locks = new WeakHashMap();

    /**
     * Creates a new class loader using the specified parent class loader for
     * delegation.
     *
     * @param parent
     */
    public WeakLockingClassLoader(ClassLoader parent) {
        super(parent);
    }
    
    /**
     * Returns the lock shared by all threads loading the named class.
     * 
     * @param name
     * @return 
     */
    @Override
    protected Object getClassLoadingLock(String name) {
        Object lock = new ClassNameLock(name);
        synchronized(locks) {
            // stored is null only if the old lock was cleared before its entry was expunged; the
            // new lock then replaces it.
            Object stored = ((WeakReference)locks.computeIfAbsent(lock, WeakReference::new)).get();
            if (stored==null) {
                locks.put(lock,new WeakReference(lock));
                return lock;
            } else {
                return stored;
            }
        }
    }

    static {
        ClassLoader.registerAsParallelCapable();
    }
    
}
