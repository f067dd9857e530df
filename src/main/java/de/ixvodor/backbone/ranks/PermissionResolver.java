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
     * Layers are applied in order, so a later layer overrides an earlier one (rank global, rank
     * world, player global, player world). Within one layer negations ("-node") are applied after
     * grants, so a list holding both "*" and "-backbone.maintenance" denies that node, as
     * MaintenanceCommand reads rank lists. "*" and "backbone.*" (negated or not) stand for every
     * known node; the wildcard itself is not put into the map, so a negated node cannot be
     * bypassed through a literal "*" check.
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
