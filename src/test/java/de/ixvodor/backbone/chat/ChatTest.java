/*
 * Drives chat through the test server and checks both the event Backbone leaves behind and what
 * other players receive. The chat tests cover format building, colour translation and percent
 * escaping; the private-message tests cover /msg, /r and /reply between players and the console,
 * with their mistakes and refusals.
 */
package de.ixvodor.backbone.chat;

import de.ixvodor.backbone.ServerTest;
import de.ixvodor.backbone.util.DataManager;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ChatTest extends ServerTest {

    @Test
    void chatLineUsesFormatPrefixAndNameColour() {
        StandInPlayer alice = server.join("alice"), bob = server.join("bob");
        server.consoleCommand("setprefix alice &6[VIP]");
        server.consoleCommand("setnamecolor alice &a");
        AsyncPlayerChatEvent e = server.chat(alice, "hi &cthere, 100% %s");
        // The prefix, name colour and name are written into the format itself, while the message
        // stays as the %2$s argument, so % and %s inside it are never read as format codes.
        assertEquals("§6[VIP]§r §aalice§r | %2$s", e.getFormat());
        // With colours allowed the player's &c becomes §c; the rest of the text is untouched.
        assertEquals("hi §cthere, 100% %s", e.getMessage());
        assertSent(bob, "[VIP] alice | hi there, 100% %s");
    }

    @Test
    void formatWithoutColoursAndPercent() {
        StandInPlayer alice = server.join("alice"), bob = server.join("bob");
        DataManager.setConfig("chat.color", false);
        DataManager.setConfig("chat.format", "&7<{playername}&7> 50%: {msg}");
        AsyncPlayerChatEvent e = server.chat(alice, "keep &cthis");
        // The configured format still gets its &-codes translated with player colours off, and its
        // literal % is doubled to %% so the format string stays valid.
        assertEquals("§7<alice§r§7> 50%%: %2$s", e.getFormat());
        // The player's own &c stays as typed text.
        assertSent(bob, "<alice> 50%: keep &cthis");
        // Without a format the server's own stays.
        DataManager.setConfig("chat.format", "");
        assertEquals("<%1$s> %2$s", server.chat(alice, "plain").getFormat());
    }

    @Test
    void privateMessagesAndReplies() {
        StandInPlayer alice = server.join("alice"), bob = server.join("bob");
        server.consoleCommand("setprefix bob &b[Pro]");
        server.command(alice, "/msg bob hi bob, 50% off!");
        // The sender's line shows the receiver with his prefix, while bob sees alice plain because
        // she has none.
        assertSent(alice, text("msg.format-sender", "receiver", "[Pro] bob", "message", "hi bob, 50% off!"));
        assertSent(bob, text("msg.format-receiver", "sender", "alice", "message", "hi bob, 50% off!"));
        assertSent(console(), "[MSG] alice -> bob: hi bob, 50% off!");
        server.command(bob, "/r thanks");
        assertSent(alice, text("msg.format-receiver", "sender", "[Pro] bob", "message", "thanks"));
        server.consoleCommand("msg alice from console");
        // The console's message made it alice's reply partner, so /reply goes back to the console.
        server.command(alice, "/reply ok");
        assertSent(alice, text("msg.format-receiver", "sender", text("msg.console-name"), "message", "from console"));
        assertSent(console(), text("msg.format-receiver", "sender", "alice", "message", "ok"));
    }

    @Test
    void privateMessageMistakesAndRefusals() {
        StandInPlayer admin = server.join("admin", true), carl = server.join("carl");
        server.join("dora");
        server.command(carl, "/msg dora");
        assertSent(carl, text("msg.usage"));
        server.command(carl, "/msg Nobody hi");
        assertSent(carl, text("common.player-not-found", "player", "Nobody"));
        server.command(carl, "/msg carl me");
        assertSent(carl, text("msg.self"));
        server.command(carl, "/r");
        assertSent(carl, text("reply.usage"));
        server.command(carl, "/r anyone?");
        assertSent(carl, text("reply.no-target"));
        server.command(admin, "/hide");
        server.command(admin, "/msg carl from the shadows");
        assertSent(carl, text("msg.format-receiver", "sender", "admin", "message", "from the shadows"));
        // The reply link to a player who is now hidden leads nowhere.
        carl.getMessages().clear();
        server.command(carl, "/r psst");
        assertSent(carl, text("reply.no-target"));
        // Tab completion leaves out the sender himself and the hidden admin but offers the
        // console.
        assertEquals(List.of("dora", "console"), server.tabComplete(carl, "/msg "));
        DataManager.setConfig("chat.private-messages", false);
        server.command(carl, "/msg console hi");
        assertSent(carl, text("msg.disabled"));
    }
}
