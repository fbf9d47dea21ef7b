package org.teleal.cling.e.d;

import java.io.Serializable;
import java.util.Map;

/**
 * The key is fixed at construction but the value can change. Because the hash covers the value,
 * calling setValue while the entry sits in a hash-based set breaks lookup.
 */
public class a_2<K, V>
        implements Map.Entry<K, V>, Serializable {

    /**
     * The key.
     */
    private final K b;
    /**
     * The value.
     */
    private V c;

    /**
     * Create a new entry instance.
     *
     * @param key   the key
     * @param value the value
     */
    public a_2(K key, V value) {
        this.b = key;
        this.c = value;
    }

    /**
     * Compares two entrys for equality.
     *
     * @param obj  the object
     * @return true if equal keys and values
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof Map.Entry) {
            Map.Entry other = (Map.Entry) obj;
            return
                    (b == null ? other.getKey() == null : b.equals(other.getKey())) &&
                            (c == null ? other.getValue() == null : c.equals(other.getValue()));
        }
        return false;
    }

    public K getKey() {
        return b;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    public V getValue() {
        return c;
    }

    /**
     * Gets a hashCode compatible with the equals method.
     *
     * @return a suitable hash code
     */
    public int hashCode() {
        // XOR follows the Map.Entry contract. An entry whose key and value hash alike gives 0.
        return (b == null ? 0 : b.hashCode()) ^
                (c == null ? 0 : c.hashCode());
    }

    /**
     * Sets the value.
     *
     * @param value the new value.
     * @return old value.
     */
    @Override
    public V setValue(V value) {
        V old = this.c;
        this.c = value;
        return old;
    }

    /**
     * Gets the <code>String</code> representation of this <code>Map</code> entry.
     * <p/>
     * This is in the format <code>key=value</code>.
     *
     * @return a string representation of the entry
     */
    public String toString() {
        // A null key or value prints as "null".
        return b + "=" + c;
    }
}
