// Stand-in for a Minecraft server (a real Spigot or Paper server plays this part): it loads plugin jars,
// ticks 20 times a second, takes console lines and prints what the plugins make happen.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/** The one server that Bukkit's static calls reach; making a new one replaces it. */
public class StandInServer {
    private static StandInServer current;

    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final StandInWorld world = new StandInWorld();
    private final Console console = new Console();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<StandInBossBar> bossBars = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private long currentTick;
    private int mobCount;

    public StandInServer() {
        current = this;
    }

    public static StandInServer get() {
        return current;
    }

    public static String stripColor(String text) {
        return text.replaceAll("(?i)\u00a7[0-9a-fk-orx]", "");
    }

    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    public StandInWorld getWorld() {
        return world;
    }

    public Console getConsole() {
        return console;
    }

    public Collection<StandInPlayer> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public List<StandInBossBar> getBossBars() {
        return bossBars;
    }

    public BossBar createBossBar(String title, BarColor color) {
        StandInBossBar bar = new StandInBossBar(title, color);
        bossBars.add(bar);
        return bar;
    }

    /** Whether a player who is not op holds the permission: the default plugin.yml declares, else op only. */
    boolean grantsByDefault(String permission) {
        String def = permissionDefaults.getOrDefault(permission, "op");
        // Only "true" and "not op" grant here; Bukkit also reads spellings such as "notop" and
        // "!op" as not-op, which this stub treats as op only.
        return def.equalsIgnoreCase("true") || def.equalsIgnoreCase("not op");
    }

    /** Loads every jar in the folder, each through a class loader of its own. */
    public void loadPlugins(File folder) throws Exception {
        File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()), folder);
        }
    }

    /**
     * Reads plugin.yml through the loader, creates its main class, gives it the folder's subfolder of its
     * name, its resources and the commands it declares, and enables it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader, File folder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> own = new HashMap<>();
        ((Map<String, Object>) description.getOrDefault("commands", Map.of()))
                .keySet().forEach(command -> own.put(command.toLowerCase(), new PluginCommand(command)));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of()))
                .forEach((permission, spec) -> permissionDefaults.put(permission, String.valueOf(spec.get("default"))));
        commands.putAll(own);
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, name), loader, own);
        plugins.add(plugin);
        plugin.getLogger().info("Enabling " + name + " v" + description.get("version"));
        // Each plugin is enabled right after it loads, with no onLoad call; Bukkit calls onLoad
        // for every plugin before enabling any.
        plugin.setEnabled(true);
        return plugin;
    }

    /** Disables the plugins, the last loaded first. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins.get(i));
        }
    }

    public BukkitTask schedule(Plugin owner, Runnable runnable, long delay, long period) {
        Task task = new Task(owner, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    void cancelTasks(Plugin owner) {
        tasks.stream().filter(task -> task.owner == owner).forEach(Task::cancel);
    }

    /** Runs n ticks at once; in each, the tasks that are due run in the order they were scheduled. */
    public void tick(long n) {
        for (long i = 0; i < n; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (!task.cancelled && task.nextRun <= currentTick) {
                    task.nextRun += task.period;
                    // A period of zero or less makes a one-time task here; Bukkit's scheduler
                    // treats a period of 0 as 1 and repeats every tick.
                    task.cancelled = task.period <= 0;
                    try {
                        task.runnable.run();
                    } catch (RuntimeException e) {
                        Logger.getLogger("Server").log(Level.WARNING, "Task of " + task.owner.getName() + " failed", e);
                    }
                }
            }
            tasks.removeIf(task -> task.cancelled);
        }
    }

    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = new StandInPlayer(name, op, new Location(world, 0, 64, 0));
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        pluginManager.callEvent(new PlayerQuitEvent(player(name)));
        players.remove(name);
    }

    public StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player " + name + " is online");
        }
        return player;
    }

    /** Runs a command line, such as "wevent list", as the sender; an unknown command says so. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for the last word of the line; a line that ends in a space completes an empty word. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.stripLeading().split(" +", -1);
        PluginCommand command = commands.get(words[0].toLowerCase());
        List<String> completions = command == null ? null
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return completions == null ? List.of() : completions;
    }

    /** The player breaks a block; unless the break is cancelled or its drops turned off, its own item drops. */
    public void breakBlock(Player player, Material material) {
        Location location = new Location(world, 0, 64, 0);
        BlockBreakEvent event = new BlockBreakEvent(world.blockAt(material, location), player);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && event.isDropItems()) {
            world.dropItemNaturally(location, new ItemStack(material));
        }
    }

    public StandInMob spawn(EntityType type) {
        StandInMob mob = new StandInMob(type + "#" + ++mobCount, UUID.randomUUID(),
                new Location(world, 0, 64, 0));
        System.out.println("Spawned " + mob);
        // The mob is printed and returned even when a listener cancels the event; on a real server
        // a cancelled CreatureSpawnEvent keeps the mob out of the world.
        pluginManager.callEvent(new CreatureSpawnEvent(mob, type));
        return mob;
    }

    /** Runs one console line; false when it asks the server to stop. */
    public boolean console(String line) {
        String[] words = line.stripLeading().split(" +", 3);
        try {
            switch (words[0]) {
                case "":
                    break;
                case "stop":
                    return false;
                case "join":
                    join(words[1], words.length > 2 && words[2].trim().equals("op"));
                    break;
                case "quit":
                    quit(words[1]);
                    break;
                case "as":
                    dispatch(player(words[1]), words[2]);
                    break;
                case "tab":
                    CommandSender sender = words[1].equals("console") ? console : player(words[1]);
                    System.out.println("Completions: " + tabComplete(sender, words[2]));
                    break;
                case "break":
                    breakBlock(player(words[1]), Material.valueOf(words[2].trim().toUpperCase()));
                    break;
                case "spawn":
                    spawn(EntityType.valueOf(words[1].trim().toUpperCase()));
                    break;
                case "bars":
                    bossBars.forEach(System.out::println);
                    break;
                case "tick":
                    tick(Long.parseLong(words[1].trim()));
                    break;
                default:
                    dispatch(console, line);
            }
        } catch (RuntimeException e) {
            System.out.println("Cannot run '" + line.trim() + "': " + e);
        }
        return true;
    }

    /** Loads the plugins in ./plugins (or the folder given), then ticks and takes console lines until "stop". */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%6$s%n");
        StandInServer server = new StandInServer();
        server.loadPlugins(new File(args.length > 0 ? args[0] : "plugins"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.out.println("Console closed: " + e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (true) {
            String line = lines.poll(nextTick - System.nanoTime(), TimeUnit.NANOSECONDS);
            if (line == null) {
                server.tick(1);
                nextTick += 50_000_000L;
            } else if (!server.console(line)) {
                break;
            }
        }
        server.stop();
    }

    /** The console: it holds every permission and prints what it is sent. */
    public static class Console implements CommandSender {
        private final List<String> messages = new ArrayList<>();

        @Override
        public void sendMessage(String message) {
            String plain = stripColor(message);
            messages.add(plain);
            System.out.println(plain);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            // Every permission is granted here; a real console is an operator whose permissions
            // follow their defaults, so one declared with default false is denied to it.
            return true;
        }

        public List<String> getMessages() {
            return messages;
        }
    }

    private static class Task implements BukkitTask {
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        Task(Plugin owner, Runnable runnable, long nextRun, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
