// Stand-in for the Bukkit API (Backbone's stand-in server): the type of a value in a persistent data container.
package org.bukkit.persistence;

public final class PersistentDataType<P, C> {
    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>(Byte.class);

    final Class<C> complexType;

    private PersistentDataType(Class<C> complexType) {
        this.complexType = complexType;
    }
}
