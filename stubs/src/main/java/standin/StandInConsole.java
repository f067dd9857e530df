// Backbone's stand-in server: the console; it has every permission and keeps what it was sent.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.ConsoleCommandSender;

public class StandInConsole implements ConsoleCommandSender {
    private final StandInServer server;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    StandInConsole(StandInServer server) {
        this.server = server;
    }

    /** Every line the console was sent, colour codes stripped (a live list: tests may clear it). */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void sendMessage(String message) {
        for (String line : StandInServer.stripColor(message).split("\n", -1)) {
            messages.add(line);
            server.print("[console] " + line);
        }
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
