package me.andy.claimmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** --datagen runs the fabric-datagen entrypoint, which creates its one (empty) pack, and ends. */
class DataGenTest {
    @TempDir Path dir;

    @Test
    void datagenCreatesThePackAndEndsCleanly() throws Exception {
        assertEquals(List.of("[server] Data generation done: 1 pack(s) in gen"), ServerRun.run(dir, List.of("--datagen", "gen")));
    }
}
