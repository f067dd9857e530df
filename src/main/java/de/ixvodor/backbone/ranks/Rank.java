/*
 * Holds one rank as an immutable value whose constructor does all the work: it normalizes every
 * input, fills defaults, copies the permission collections and validates the price. The getters
 * then hand out the stored values unchanged. The per-world lookup relies on world keys being
 * lowercased here, and equality compares ids only.
 */
package de.ixvodor.backbone.ranks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Represents a single rank with its display properties,
 * permissions (global and per-world), and optional price.
 */
public final class Rank {

    private final String id;
    private final String name;
    private final String prefix;
    private final String color;
    private final long created;
    private final long lastChange;
    private final List<String> permissions;
    private final Map<String, List<String>> worldPermissions;
    /** Price of the rank. {@code -1} means the rank is <em>not</em> purchasable. */
    private final double price;

    /**
     * Full constructor with optional price (−1 = not purchasable).
     */
    public Rank(String id, String name, String prefix, String color,
                long created, long lastChange,
                List<String> permissions,
                Map<String, List<String>> worldPermissions,
                double price) {
        // The id is lowercased with Locale.ROOT, so "Admin" and "ADMIN" name the same rank; a null
        // id throws NullPointerException.
        this.id = Objects.requireNonNull(id, "id must not be null").toLowerCase(Locale.ROOT);
        this.name = (name == null || name.isBlank()) ? id : name;
        this.prefix = prefix != null ? prefix : "";
        this.color = (color == null || color.isBlank()) ? "§7" : color;
        // Zero or negative timestamps count as unset and become the current time.
        this.created = created > 0 ? created : System.currentTimeMillis();
        // An unset last-change time falls back to the creation time, so a new rank passed 0 for
        // both gets the same value in each.
        this.lastChange = lastChange > 0 ? lastChange : this.created;
        // Copying before wrapping keeps later edits to the caller's list out of this rank, and
        // keeps callers from modifying it.
        this.permissions = permissions != null
                ? Collections.unmodifiableList(new ArrayList<>(permissions))
                : Collections.emptyList();

        if (worldPermissions != null && !worldPermissions.isEmpty()) {
            Map<String, List<String>> copy = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> entry : worldPermissions.entrySet()) {
                // Entries with a null world or a null list are dropped without error.
                if (entry.getKey() == null || entry.getValue() == null) continue;
                // Keys are lowercased, so two worlds differing only by case collapse and the later
                // entry in iteration order wins.
                copy.put(entry.getKey().toLowerCase(Locale.ROOT),
                        Collections.unmodifiableList(new ArrayList<>(entry.getValue())));
            }
            this.worldPermissions = Collections.unmodifiableMap(copy);
        } else {
            this.worldPermissions = Collections.emptyMap();
        }

        // Price: NaN / infinite / negative → not purchasable (sentinel −1)
        this.price = (Double.isFinite(price) && price >= 0) ? Math.round(price * 100.0) / 100.0 : -1.0;
    }

    /**
     * Convenience constructor without world permissions and no price.
     */
    public Rank(String id, String name, String prefix, String color,
                long created, long lastChange,
                List<String> permissions) {
        // Delegates with an empty world map and a -1 price, so such ranks are never purchasable.
        this(id, name, prefix, color, created, lastChange, permissions, Collections.emptyMap(), -1.0);
    }

    public String getId()          { return id; }
    public String getName()        { return name; }
    public String getPrefix()      { return prefix; }
    public String getColor()       { return color; }
    public long   getCreated()     { return created; }
    public long   getLastChange()  { return lastChange; }
    public List<String> getPermissions() { return permissions; }
    public Map<String, List<String>> getWorldPermissions() { return worldPermissions; }

    /**
     * Get permissions for a specific world. Returns an empty list when none are configured.
     */
    public List<String> getPermissionsForWorld(String world) {
        if (world == null || world.isBlank()) return Collections.emptyList();
        // Trimming and lowercasing the argument lets " Nether " find the key "nether".
        List<String> perms = worldPermissions.get(world.trim().toLowerCase(Locale.ROOT));
        return perms != null ? perms : Collections.emptyList();
    }

    /**
     * Price of the rank.  Returns {@code -1} for non-purchasable ranks.
     */
    public double getPrice() { return price; }

    /**
     * @return {@code true} when a valid price (≥ 0) is configured.
     */
    public boolean isPurchasable() { return price >= 0; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Rank rank = (Rank) o;
        // Only ids are compared, so ranks with different names or permissions but the same id are
        // equal; this matches the lowercased hashCode.
        return id.equalsIgnoreCase(rank.id);
    }

    @Override
    public int hashCode() {
        return id.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return "Rank{id='" + id + "', name='" + name + "', color='" + color
                + "', perms=" + permissions.size()
                + ", worldPerms=" + worldPermissions.size()
                + ", price=" + price + "}";
    }
}
