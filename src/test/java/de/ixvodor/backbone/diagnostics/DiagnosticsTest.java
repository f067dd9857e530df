/*
 * Checks the /ram, /compact and /health commands and the file cache in DataManager that they
 * report on. It also covers when cached files are written to disk or dropped, and what stopping
 * the server saves. Numbers are read back from chat lines by filling a language text with NUL as
 * placeholder and splitting around it. Time is moved on with server.tick at 20 ticks per second so
 * background compaction can run. The RAM mode is read from performance.ram-mode and takes effect
 * on /backbone reload.
 */
package de.ixvodor.backbone.diagnostics;

import de.ixvodor.backbone.ServerTest;
import de.ixvodor.backbone.util.DataManager;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import standin.StandInPlayer;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DiagnosticsTest extends ServerTest {

    /** Runs /ram and reads the number of cached data files it shows for Backbone. */
    private int cachedFiles(StandInPlayer admin) {
        // Clearing first makes the line found below come from this /ram run only.
        admin.getMessages().clear();
        server.command(admin, "/ram");
        // Both values are replaced by NUL, so parts[0] is the text before the size and parts[1]
        // the text between size and file count.
        String[] parts = text("ram.process.backbone", "mb", "\0", "files", "\0").split("\0");
        String line = admin.getMessages().stream().filter(l -> l.contains(parts[0])).findFirst().orElseThrow();
        // The count is the first space-separated word after parts[1].
        return Integer.parseInt(line.substring(line.indexOf(parts[1]) + parts[1].length()).split(" ")[0]);
    }

    @Test
    void ramShowsTheModeAndCompactOffloadsEveryCachedFile() {
        StandInPlayer admin = server.join("admin", true);
        int cached = cachedFiles(admin);
        assertSent(admin, text("ram.mode-line", "mode", text("ram.mode.balanced")));
        assertSent(admin, text("ram.compact-btn") + " <click: /compact>");
        assertTrue(cached > 0);
        server.command(admin, "/compact");
        // /compact reports exactly the count /ram showed before, and the cache is empty
        // afterwards.
        assertSent(admin, text("compact.offloaded", "files", String.valueOf(cached)));
        assertEquals(0, cachedFiles(admin));
    }

    @Test
    void compactionWritesCachedDataFilesButNeverConfigFilesOrDeletedOnes() {
        StandInPlayer admin = server.join("admin", true);
        // Three edits in memory: a data file, a config file, and a file then deleted on disk.
        DataManager.getConfiguration("locations", "warps.yml").set("note", "kept");
        DataManager.getConfiguration("automod", "config.yml").set("settings.prefix", "&c[Edited]");
        DataManager.getConfiguration("locations", "homes.yml").set("note", "gone");
        assertTrue(data("locations/homes.yml").delete());
        server.command(admin, "/compact");
        assertEquals("kept", yml("locations/warps.yml").getString("note"));
        // The automod config edit is not written, so the file keeps its default prefix.
        assertEquals("&9[AutoMod]", yml("automod/config.yml").getString("settings.prefix"));
        // Compaction does not create a deleted file again.
        assertFalse(data("locations/homes.yml").exists());
        // Evicted files are read again from disk, so the unsaved config edit is gone.
        assertEquals("&9[AutoMod]", DataManager.getString("automod", "config.yml", "settings.prefix"));
    }

    @Test
    void healthReportsAndTeleportsToTheButtonsSpot() {
        StandInPlayer admin = server.join("admin", true);
        server.tick(40);
        server.command(admin, "/health");
        assertSent(admin, text("health.header"));
        assertSent(admin, text("health.lagmachine.none"));
        // Block coordinates are centred on the block: x 10 becomes 10.5 and z -5 becomes -4.5.
        server.command(admin, "/health tp world 10 70 -5");
        assertEquals(10.5, admin.getLocation().getX());
        assertEquals(-4.5, admin.getLocation().getZ());
        assertSent(admin, text("health.tp-success", "world", "world", "x", "10", "y", "70", "z", "-5"));
    }

    @Test
    void healthTpRefusesUnknownWorldsConsoleAndBadNumbers() {
        StandInPlayer admin = server.join("admin", true), alice = server.join("alice");
        server.command(admin, "/health tp nowhere 0 64 0");
        assertSent(admin, text("health.tp-world-not-found", "world", "nowhere"));
        // The console has no location, so tp is refused.
        server.consoleCommand("health tp world 1 2 3");
        assertSent(console(), text("common.player-only"));
        admin.getMessages().clear();
        double x = admin.getLocation().getX();
        // A coordinate that is no number is ignored silently: no message and no movement.
        server.command(admin, "/health tp world 5 abc 0");
        assertEquals(List.of(), admin.getMessages());
        assertEquals(x, admin.getLocation().getX());
        // Another argument count is no tp at all but the report.
        server.command(admin, "/health tp world 1 2");
        assertSent(admin, text("health.header"));
        // Alice lacks backbone.health and is told which permission is missing.
        server.command(alice, "/health");
        assertSent(alice, text("common.no-permission", "permission", "backbone.health"));
    }

    @Test
    void tpsTrackerFeedsHealthAndStartsAgainAfterARestart() throws Exception {
        // Pending scheduler tasks are counted before the restart and compared afterwards.
        int tasks = server.getScheduler().getPendingTasks().size();
        restart();
        // A restart runs the same background tasks as the first start, the TPS timer included.
        assertEquals(tasks, server.getScheduler().getPendingTasks().size());
        StandInPlayer admin = server.join("admin", true);
        server.tick(100);
        server.command(admin, "/health");
        // Same NUL split as in cachedFiles, with fixed TPS values to build the text before the
        // mspt value.
        String head = text("health.tps-line", "tps_1m", "20.0", "tps_5m", "20.0", "tps_15m", "20.0", "mspt", "\0").split("\0")[0];
        String line = admin.getMessages().stream().filter(l -> l.contains(head)).findFirst().orElseThrow();
        double mspt = Double.parseDouble(line.substring(line.indexOf(head) + head.length()).split(" ")[0]);
        // All 100 samples are real ticks now, far below the 50 ms the history starts with.
        assertTrue(mspt < 50, line);
    }

    @Test
    void ramModeFromConfigDecidesBackgroundCompaction() {
        StandInPlayer admin = server.join("admin", true);
        // Setting the mode alone changes nothing until the reload.
        DataManager.setConfig("performance.ram-mode", "light");
        server.command(admin, "/backbone reload");
        DataManager.getConfiguration("locations", "warps.yml").set("note", "kept");
        // 3 * 60 * 20 = 3600 ticks, three minutes; in LIGHT mode the warps edit is written and no
        // file stays cached.
        server.tick(3 * 60 * 20);
        assertEquals("kept", yml("locations/warps.yml").getString("note"));
        assertEquals(0, cachedFiles(admin));
        assertSent(admin, text("ram.mode-line", "mode", text("ram.mode.light")));
    }

    @Test
    void ramModesFastAndUnknownKeepOrSlowTheCompaction() {
        StandInPlayer admin = server.join("admin", true);
        // An unknown mode name is shown and run as balanced.
        DataManager.setConfig("performance.ram-mode", "TURBO");
        server.command(admin, "/backbone reload");
        DataManager.getConfiguration("locations", "warps.yml");
        server.tick(3 * 60 * 20);
        int before = cachedFiles(admin);
        assertSent(admin, text("ram.mode-line", "mode", text("ram.mode.balanced")));
        // Seven more minutes bring the total to ten, after which some files are dropped but not
        // all.
        server.tick(7 * 60 * 20);
        // BALANCED evicts only per-player and location files, after ten minutes.
        int after = cachedFiles(admin);
        assertTrue(after < before && after > 0, before + " -> " + after);
        DataManager.setConfig("performance.ram-mode", "FAST");
        server.command(admin, "/backbone reload");
        DataManager.getConfiguration("locations", "warps.yml");
        before = cachedFiles(admin);
        // In FAST mode twenty minutes pass without any file leaving the cache.
        server.tick(20 * 60 * 20);
        assertEquals(before, cachedFiles(admin));
    }

    @Test
    void stopSavesOnlinePlayersInventoriesAndCachedFiles() {
        StandInPlayer alice = server.join("alice");
        alice.getInventory().setItem(0, new ItemStack(Material.DIAMOND, 3));
        DataManager.getConfiguration("locations", "warps.yml").set("note", "kept");
        server.stop();
        // Alice's inventory is saved under playerdata/inventories with her UUID as file name, slot
        // 0 first in the storage list.
        ItemStack first = (ItemStack) yml("playerdata/inventories/" + alice.getUniqueId() + ".yml").getList("storage").get(0);
        assertEquals(Material.DIAMOND, first.getType());
        assertEquals(3, first.getAmount());
        assertEquals("kept", yml("locations/warps.yml").getString("note"));
    }

    @Test
    void stopWritesNothingWhenTheDataFolderWasDeleted() throws Exception {
        server.join("alice");
        try (var files = java.nio.file.Files.walk(plugin.getDataFolder().toPath())) {
            // Reverse order deletes children before their folders, so the data folder itself can
            // be removed.
            files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        server.stop();
        // The stop must not recreate the deleted folder while saving.
        assertFalse(plugin.getDataFolder().exists());
    }
}
