package za.co.zendevel.vp.client.index.boot;

/**
 * Lock for loading one class. Locks for the same class name are equal, so
 * that all threads loading that class share the one stored lock.
 */
class ClassNameLock {

    /**
     * Equality and hash use only the name, so a fresh instance finds the stored lock.
     */
    private final String name;

    ClassNameLock(String name) {
        this.name=name;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof ClassNameLock) && name.equals(((ClassNameLock) obj).name);
    }

}
