// Backbone's stand-in server: `java -jar` entry; loads plugins/*.jar, ticks 20 times a second and runs console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.server.ServerListPingEvent;

/**
 * Starts the server in the working folder and enables each plug-in jar from plugins as soon as its
 * main class is created. It then alternates between console lines and 50 ms ticks until stop or
 * the end of input, and stops the server. Bukkit orders plug-ins by their depend, softdepend and
 * loadbefore entries and loads them all before enabling any. Here jars go one by one in file-name
 * order, with no dependency ordering.
 */
public final class Main {
    private static final String EOF = new String("end of input");
    private static final long TICK_NANOS = 50_000_000L;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        StandInServer server = StandInServer.start(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                try {
                    URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Main.class.getClassLoader());
                    URL yml = loader.findResource("plugin.yml");
                    if (yml == null) server.print("no plugin.yml in " + jar);
                    else server.enablePlugin(yml, loader, jar);
                } catch (Exception ex) {
                    server.logError("Could not load " + jar, ex);
                }
            }
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
                // Treated like the end of input.
            }
            lines.add(EOF);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        // Waiting lines run first; the server ticks while no line is waiting, so a script's timing is its `wait` lines.
        long nextTick = System.nanoTime() + TICK_NANOS;
        while (true) {
            String line = lines.poll();
            if (line == null) {
                long wait = nextTick - System.nanoTime();
                if (wait > 0) line = lines.poll(wait, TimeUnit.NANOSECONDS);
                if (line == null) {
                    server.tick(1);
                    nextTick = System.nanoTime() + TICK_NANOS;
                    continue;
                }
            }
            if (line == EOF || !run(server, line)) break;
        }
        server.stop();
        System.exit(0);
    }

    /** Runs one console line; false for `stop`. */
    static boolean run(StandInServer s, String raw) {
        String line = raw.strip();
        if (line.isEmpty()) return true;
        // Echo script lines so the output reads as a transcript; a terminal shows them already.
        if (System.console() == null) s.print("> " + line);
        String[] w = line.split("\\s+");
        try {
            switch (w[0]) {
                case "stop" -> {
                    return false;
                }
                case "join" -> {
                    if (w.length > 2 && w[2].equals("op")) s.join(w[1], true);
                    else s.join(w[1]);
                }
                case "quit" -> s.quit(player(s, w[1]));
                case "click" -> s.click(player(s, w[1]), Integer.parseInt(w[2]), w.length > 3 ? click(w[3]) : ClickType.LEFT);
                case "drag" -> s.drag(player(s, w[1]), Arrays.stream(w, 2, w.length).mapToInt(Integer::parseInt).toArray());
                case "close" -> s.close(player(s, w[1]));
                case "ping" -> {
                    ServerListPingEvent e = s.ping();
                    for (String motd : e.getMotd().split("\n")) s.print("motd: " + motd);
                    s.print("players: " + e.getNumPlayers() + "/" + e.getMaxPlayers());
                }
                case "wait" -> s.tick(Integer.parseInt(w[1]));
                case "tp" -> {
                    if (w.length >= 6) s.tp(player(s, w[1]), w[2], Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
                    else s.tp(player(s, w[1]), w[2]);
                }
                case "kick" -> player(s, w[1]).kickPlayer(w.length > 2 ? rest(line, 2) : "Kicked by an operator.");
                case "respawn" -> s.respawn(player(s, w[1]));
                case "tab" -> {
                    CommandSender sender = w[1].equals("console") ? s.getConsoleSender() : player(s, w[1]);
                    // From the raw line: a trailing space asks for the next argument.
                    List<String> completions = s.tabComplete(sender, rest(raw, 2));
                    s.print("[" + w[1] + "] completions: " + String.join(", ", completions));
                }
                default -> {
                    if (w[0].endsWith(":") && !line.startsWith("/")) s.chat(player(s, w[0].substring(0, w[0].length() - 1)), rest(line, 1));
                    else s.consoleCommand(line);
                }
            }
        } catch (RuntimeException ex) {
            s.print("cannot run '" + line + "': " + ex.getMessage());
        }
        return true;
    }

    private static StandInPlayer player(StandInServer s, String name) {
        StandInPlayer p = s.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("no player " + name + " is online");
        return p;
    }

    private static ClickType click(String name) {
        return switch (name) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            default -> ClickType.LEFT;
        };
    }

    // The line from its n-th word on (counting from 0), trailing spaces kept.
    private static String rest(String line, int n) {
        String r = line;
        for (int i = 0; i < n; i++) r = r.stripLeading().replaceFirst("^\\S+", "");
        return r.stripLeading();
    }
}
