// Stand-in for the Paper API, for building and trying RunestoneHub without a server.
package org.bukkit.persistence;

/** The type of a value kept in a PersistentDataContainer. */
public final class PersistentDataType<T> {
    public static final PersistentDataType<Byte> BYTE = new PersistentDataType<>(Byte.class);

    private final Class<T> type;

    private PersistentDataType(Class<T> type) {
        this.type = type;
    }

    boolean holds(Object value) {
        return type.isInstance(value);
    }
}
