/*
 * Runs KibbleVelocity end to end through ProxyServer: each test starts the plugin on a temporary
 * data folder, feeds it console lines such as login, as and quit, and compares what was printed.
 * start must come before run, and run returns only the output of its own lines.
 */
package com.sytavex.kibblecommands.velocity;

import com.velocitypowered.api.proxy.ProxyServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.helpers.NOPLogger;

import static org.junit.jupiter.api.Assertions.*;

/** Types console lines into the stand-in proxy, as users do. */
class KibbleVelocityTest {

    /**
     * One alias per behaviour: placeholders, console execution, random choice, a known and an
     * unknown server: target, a permission with a deny message, player-only, console-only and a
     * 60-second cooldown.
     */
    static final String ALIASES = """
        aliases:
          greet: {response: "{player} {uuid} {world} {args}/{arg:2}", commands: ["say {alias} {sender} {arg:1}"]}
          give: {run-as-console: true, commands: ["kit {player}"]}
          pick: {random: true, commands: [a, b, c]}
          go: {commands: ["server:lobby", "server:nowhere"]}
          vip: {permission: vip, deny-message: Denied, response: hi, commands: [kit]}
          me: {player-only: true}
          cons: {console-only: true}
          wait: {cooldown: 60, commands: [kit]}
        """;

    @TempDir Path dir;
    ProxyServer  proxy;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();

    void start(String config) throws Exception {
        // With null nothing is written, so the plugin must create config.yml itself; a second
        // start on the same folder keeps the earlier file and database.
        if (config != null) Files.writeString(dir.resolve("config.yml"), config);
        proxy = new ProxyServer("lobby");
        proxy.start(new KibbleVelocity(proxy, NOPLogger.NOP_LOGGER, dir));
    }

    String run(String... lines) throws Exception {
        // Output is captured because the proxy classes used here report messages and commands only
        // by printing them.
        System.setOut(new PrintStream(out));
        for (String line : lines) proxy.handle(line);
        String printed = out.toString();
        out.reset();
        return printed;
    }

    @Test
    void startWritesTheConfigAndRegistersItsAliases() throws Exception {
        start(null);
        assertTrue(Files.exists(dir.resolve("config.yml")));
        assertEquals("CONSOLE> [Kibble] This command can only be run by a player.\n", run("hub"));
    }

    @Test
    void anAliasSendsItsResponseAndRunsItsCommands() throws Exception {
        start(ALIASES);
        assertEquals("S moves to lobby\nS> [Kibble] Server nowhere not found.\n", run("login S", "as S go"));
        // For the args x y, {args} gives x y, {arg:2} gives y and {arg:1} gives x; {world} is
        // lobby, the server S joined through go.
        assertTrue(run("as S greet x y").matches("S> S [0-9a-f-]{36} lobby x y/y\nS runs: say greet S x\n"));
        assertEquals("CONSOLE runs: kit S\n", run("as S give"));
        assertTrue(run("pick").matches("CONSOLE runs: [abc]\n"));
    }

    @Test
    void guardsRefuseWhoMayNotRunAnAliasAndTheConfigFallsBackToItsDefaults() throws Exception {
        start("require-permission: true\nsend-responses: false\n" + ALIASES);
        // This config sets no prefix, so the expected [Kibble] tests the fallback to the bundled
        // defaults; with send-responses false, A gets no hi.
        assertEquals("""
            S> [Kibble] Denied
            CONSOLE> [Kibble] This command can only be run by a player.
            S> [Kibble] This command can only be run from the console.
            S> [Kibble] You do not have permission to run alias commands.
            A runs: kit
            """, run("login S", "as S vip", "me", "as S cons", "as S give", "login A kibblecommands.use vip", "as A vip"));
    }

    @Test
    void aSecondUseWithinTheCooldownWaitsUnlessBypassed() throws Exception {
        start(ALIASES);
        assertEquals("S runs: kit\nS> [Kibble] You must wait 60s before doing that again.\n", run("login S", "as S wait", "as S wait"));
        // A's general bypass, B's alias-named bypass and the console each run wait twice with no
        // wait message.
        assertEquals("A runs: kit\n".repeat(2) + "B runs: kit\n".repeat(2) + "CONSOLE runs: kit\n".repeat(2),
                run("login A kibblecommands.cooldown.bypass", "as A wait", "as A wait",
                    "login B kibblecommands.cooldown.bypass.wait", "as B wait", "as B wait", "wait", "wait"));
    }

    @Test
    void cooldownsHoldAfterTheProxyRestarts() throws Exception {
        start(ALIASES);
        run("login S", "as S wait", "quit S");
        // Waiting for the scheduler lets the async save for S finish before the second plugin
        // reads the database.
        proxy.getScheduler().shutdown();
        start(null);
        assertTrue(run("login S", "as S wait").startsWith("S> [Kibble] You must wait"));
    }
}
