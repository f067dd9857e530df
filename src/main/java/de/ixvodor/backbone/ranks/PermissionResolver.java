package de.ixvodor.backbone.ranks;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The one place where permission lists become an effective node map. Used by PermissionService
 * (attachments and offline checks) and by the Vault group check, so all agree on the rules.
 */
public final class PermissionResolver {

    private PermissionResolver() {
    }

    /**
     * A later layer overrides an earlier one; within a layer negations ("-node") come after grants,
     * so "*" with "-backbone.maintenance" denies that node, as MaintenanceCommand reads rank lists.
     * "*" and "backbone.*" stand for every known node and are not put into the map themselves, so a
     * literal "*" check cannot bypass a negated node.
     */
    public static Map<String, Boolean> resolve(List<Collection<String>> layers, Collection<String> known) {
        Map<String, Boolean> effective = new LinkedHashMap<>();
        for (Collection<String> layer : layers) {
            if (layer == null) continue;
            for (boolean negationPass : new boolean[] {false, true}) {
                for (String raw : layer) {
                    if (raw == null) continue;
                    String node = raw.trim().toLowerCase(Locale.ROOT);
                    boolean negated = node.startsWith("-");
                    if (negated != negationPass) continue;
                    if (negated) node = node.substring(1).trim();
                    if (node.isEmpty()) continue;
                    if (node.equals("*") || node.equals("backbone.*")) {
                        for (String k : known) effective.put(k.toLowerCase(Locale.ROOT), !negated);
                    } else {
                        effective.put(node, !negated);
                    }
                }
            }
        }
        return effective;
    }

    /** Bukkit treats nodes case-insensitively; anything not granted counts as denied. */
    public static boolean hasPermission(Map<String, Boolean> effective, String node) {
        return node != null && Boolean.TRUE.equals(effective.get(node.toLowerCase(Locale.ROOT)));
    }
}
