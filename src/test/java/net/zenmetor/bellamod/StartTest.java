/*
 * Runs /bridgetest twice on one world: without the bridge addon it reports not ready, and with it
 * the command prints the 250 koga balance and the vip group given as start options.
 */
package net.zenmetor.bellamod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.Host;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir
    Path dir;

    @Test
    void bridgeTestAnswersWithoutAndWithTheAddon() {
        Host host = Host.start(dir.resolve("world"));
        assertTrue(host.run("/bridgetest").contains("Bridge not ready"));
        host.stopServer();

        host = Host.start(dir.resolve("world"), "--bridge", "--money", "koga", "250", "--group", "vip");
        String out = host.run("/bridgetest");
        assertTrue(out.contains("Koga §e250"), out);
        assertTrue(out.contains("Primary group: vip"), out);
        host.stopServer();
    }
}
