/*
 * Harness the plugin tests extend: start builds a new StandInServer and loads WorldEventsPlugin
 * onto a JUnit temporary plugins folder, optionally after writing a custom events.yml into its
 * data folder. Helpers dispatch command lines, returning only the replies they caused, and read
 * back running events and boss bars. Each start replaces server and plugin, so a test can stop and
 * start again on the same folder to check what a restart keeps.
 */
package com.pelsatia;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import com.pelsatia.models.WorldEvent;

import standin.StandInBossBar;
import standin.StandInPlayer;
import standin.StandInServer;

/** Runs WorldEvents as the stand-in server loads and enables it, on a plugins folder of its own. */
public abstract class ServerTestBase {
    @TempDir
    protected Path pluginsFolder;
    protected StandInServer server;
    protected WorldEventsPlugin plugin;

    protected void start() throws Exception {
        server = new StandInServer();
        plugin = (WorldEventsPlugin) server.loadPlugin(getClass().getClassLoader(), pluginsFolder.toFile());
    }

    /** Starts with this events.yml in place of the default one. */
    protected void start(String eventsYaml) throws Exception {
        // The data folder does not exist before the first load, so it is created here for the file
        // to be written into.
        Files.createDirectories(dataFile("events.yml").getParent());
        Files.writeString(dataFile("events.yml"), eventsYaml);
        start();
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    protected Path dataFile(String name) {
        return pluginsFolder.resolve("WorldEvents").resolve(name);
    }

    /** The messages the sender gets while the command line runs. */
    protected List<String> run(CommandSender sender, String line) {
        List<String> messages = sender instanceof StandInPlayer ? ((StandInPlayer) sender).getMessages()
                : server.getConsole().getMessages();
        int seen = messages.size();
        server.dispatch(sender, line);
        // Only the tail added by this dispatch is copied, so replies from earlier commands are
        // left out.
        return new ArrayList<>(messages.subList(seen, messages.size()));
    }

    protected List<String> console(String line) {
        return run(server.getConsole(), line);
    }

    protected List<String> activeNames() {
        return plugin.getEventManager().getActiveEvents().stream().map(WorldEvent::getName).collect(Collectors.toList());
    }

    protected StandInBossBar lastBar() {
        return server.getBossBars().get(server.getBossBars().size() - 1);
    }
}
