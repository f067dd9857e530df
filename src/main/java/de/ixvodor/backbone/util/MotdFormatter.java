package de.ixvodor.backbone.util;

/**
 * Renders the server-list MOTD and measures text in the default Minecraft font. Centring uses the
 * same "<center>"/"</c>" tags as the scoreboard, measured against the server-list line width.
 */
public class MotdFormatter {

    /** Width of one MOTD line in the server list: 305-pixel entry minus the 32-pixel icon and gap. */
    private static final int MOTD_TARGET_PIXELS = 270;
    private static final int SPACE_PIXELS = 4;

    /**
     * Colour codes, a typed backslash-n as the line break (as MaintenanceCommand does), then each
     * tagged line padded with spaces toward the middle.
     */
    public static String format(String raw) {
        if (raw == null) return "";
        String text = PrefixManager.formatColors(raw).replace("\\n", "\n");
        if (!text.contains("<center>") && !text.contains("</c>")) return text;
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("<center>") || lines[i].contains("</c>")) {
                String clean = lines[i].replace("<center>", "").replace("</c>", "");
                int padding = Math.max(0, (MOTD_TARGET_PIXELS - getPixelWidth(clean)) / 2);
                lines[i] = " ".repeat(padding / SPACE_PIXELS) + clean;
            }
        }
        return String.join("\n", lines);
    }

    /**
     * The current MOTD, raw: the maintenance text while maintenance is on and
     * server.motd.maintenance.change holds, else the normal one. May be null.
     */
    public static String getMotd() {
        boolean maintenance = DataManager.getConfigBoolean("server.maintenance")
                && DataManager.getConfig().getBoolean("server.motd.maintenance.change", true);
        return DataManager.getConfigString(maintenance ? "server.motd.maintenance.text" : "server.motd.normal");
    }

    /** Line 1 or 2 of getMotd, raw (the scoreboard formats it); "" if absent. */
    public static String getMotdLine(int line) {
        String raw = getMotd();
        if (raw == null || line < 1) return "";
        String[] lines = raw.replace("\\n", "\n").split("\n", -1);
        return line <= lines.length ? lines[line - 1] : "";
    }

    /**
     * Pixel width in the default font, each glyph including its 1-pixel gap; "§x" codes take no
     * room, bold adds one pixel per character until a colour or reset code ends it.
     */
    public static int getPixelWidth(String text) {
        if (text == null) return 0;
        int width = 0;
        boolean bold = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(++i));
                if (code == 'l') bold = true;
                else if (code == 'r' || code == 'x' || Character.digit(code, 16) >= 0) bold = false;
                continue;
            }
            width += charWidth(c) + (bold ? 1 : 0);
        }
        return width;
    }

    private static int charWidth(char c) {
        return switch (c) {
            case '!', ',', '.', ':', ';', 'i', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case ' ', 'I', 't', '[', ']' -> 4;
            case 'f', 'k', '(', ')', '{', '}', '<', '>', '"', '*' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
    }
}
