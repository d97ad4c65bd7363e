// Stand-in for the Minecraft server: loads the plug-in through plugin.yml and plays a session.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final PluginManager pluginManager = new PluginManager();
    private final World world = new World("world", this);
    private final Player player = new Player("player");
    private final CommandSender console = new CommandSender("console");
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final Map<String, Object> commands;
    private final JavaPlugin plugin;
    private long tick;

    public Server(File dataFolder) throws Exception {
        // Each new Server replaces the static one, whereas Bukkit refuses to set its server a
        // second time.
        Bukkit.server = this;
        Map<String, Object> description;
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        commands = (Map<String, Object>) description.get("commands");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, dataFolder, (String) description.get("name"));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins/BurlanNoteblocks"));
        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = reader.readLine()) != null) {
            server.handle(line);
        }
    }

    public void handle(String line) throws ReflectiveOperationException {
        String[] words = line.trim().split("\\s+");
        if (words[0].startsWith("/")) {
            words[0] = words[0].substring(1);
            dispatch(player, words);
        } else if (words[0].equals("console")) {
            dispatch(console, Arrays.copyOfRange(words, 1, words.length));
        } else if (words[0].equals("noteblock")) {
            block(words).setNoteBlock(Instrument.valueOf(words[4]), new Note(Integer.parseInt(words[5])));
        } else if (words[0].equals("click")) {
            pluginManager.callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, block(words)));
        } else if (words[0].equals("wait")) {
            advance(Long.parseLong(words[1]));
        } else if (!line.isBlank()) {
            System.out.println("Unknown line: " + line);
        }
    }

    private Block block(String[] words) {
        return world.getBlockAt(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private void dispatch(CommandSender sender, String[] words) {
        // Only exact names listed in plugin.yml match; Bukkit also accepts their aliases, in any
        // letter case.
        if (words.length == 0 || !commands.containsKey(words[0])) {
            sender.sendMessage("Unknown command.");
            return;
        }
        // The boolean from onCommand is dropped; Bukkit would send the plugin.yml usage text when
        // it is false.
        plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * Time passes only on wait lines, not twenty ticks a second as on a Bukkit server.
     */
    private void advance(long ticks) {
        for (long i = 0; i < ticks; i++) {
            tick++;
            for (BukkitTask task : new ArrayList<>(tasks)) {
                task.tick(tick);
            }
            tasks.removeIf(BukkitTask::isCancelled);
        }
    }

    public BukkitTask runTaskTimer(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, tick + delay, period);
        tasks.add(task);
        return task;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    public Player getPlayer() {
        return player;
    }

    public CommandSender getConsole() {
        return console;
    }

    public long getTick() {
        return tick;
    }
}
