/*
 * Starts the server once to write the default files, then edits one message and two config values
 * on disk. A second run checks that a non-operator's /claim reload is rejected while the
 * operator's reload applies the edits. A final run starts with a message file that is not valid
 * YAML.
 */
package me.andy.claimmod;

import static me.andy.claimmod.ServerRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /claim reload re-reads config.yml and message_formatting.yml, for operators only; a bad value or file is passed over. */
class ReloadTest {
    @TempDir Path dir;

    @Test
    void operatorReloadShowsEditedMessagesAndConfigNonOperatorIsRefusedAndBadValuesFallBack() throws Exception {
        // An empty script only starts and stops the server, which is enough to write the default
        // files edited below.
        ServerRun.run(dir);
        Path messages = dir.resolve("config/claimmod/message_formatting.yml");
        Files.writeString(messages, Files.readString(messages).replace("You do not own any claims.", "Nothing claimed yet."));
        Path config = dir.resolve("config/claimmod/config.yml");
        // glint: 1 is not a boolean. The later claim give still hands out the shovel, so one bad
        // value does not stop 77 or the rest of the config from loading.
        Files.writeString(config, Files.readString(config).replace("starting_claim_blocks: 500", "starting_claim_blocks: 77")
                .replace("glint: true", "glint: 1"));

        List<String> out = ServerRun.run(dir, "join Alice", "join Op op", "@Alice /claim reload", "@Alice /claim list",
                "@Op /claim reload", "@Alice /claim list", "@Alice /claim balance", "claim give Alice");

        // The reload literal cannot be used by Alice, so the parser skips it and reports an
        // incorrect argument instead of a permission message.
        assertTrue(out.contains("[Alice] Incorrect argument for command"), out::toString);
        // Alice's first list still prints the old text, because nothing is read again until Op
        // reloads.
        assertTrue(out.indexOf("[Alice] [ClaimMod] You do not own any claims.") < out.indexOf("[Op] [ClaimMod] The config and messages were reloaded."));
        has(out, "[Alice] [ClaimMod] Nothing claimed yet.",
                "[Alice] [ClaimMod] You have 77 claim blocks, with 0 used and 77 available.",
                "[Alice] inventory slot 0: 1 minecraft:golden_shovel (Claiming Shovel)");

        // A message file that is not valid YAML is logged, and the server starts with its messages missing.
        Files.writeString(messages, "prefix: \"unclosed\n");
        out = ServerRun.run(dir, "join Alice", "@Alice /claim list");
        // With list.none gone, the reply falls back to showing the key itself.
        assertTrue(out.contains("[Alice] [MSG MISSING: list.none]"), out::toString);
    }
}
