package de.ixvodor.backbone;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest extends ServerTest {

    @Test
    void enablesAndCreatesItsDataFolder() {
        assertTrue(plugin.isEnabled());
        for (String path : new String[]{"config.yml", "languages/englisch.lang", "languages/deutsch.lang",
                "automod/config.yml", "scoreboards/example.yml", "ranks.yml"}) {
            assertTrue(data(path).isFile(), path);
        }
    }
}
