/*
 * Lets players record an ordered list of note block positions and replay their notes later, either
 * once or on a loop. A player runs startselection, left-clicks note blocks (which onPlayerInteract
 * appends to their list), then runs stopselection with an interval in seconds and save with a
 * name. Saving writes the interval and the positions to a text file in the plugin's data folder.
 * The play commands read one or more such files, join their positions in the order given, and
 * start a scheduler task that sounds one block per interval. All per-player state lives in maps
 * keyed by the Player object.
 */
package org.norsarix.burlanoteblocks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.NoteBlock;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * The class is both the plugin and its event listener; onEnable registers it with itself.
 */
public class BurlanNoteblocks extends JavaPlugin implements Listener {

    /**
     * Each startSelection replaces a player's list with a new one, and nothing removes entries
     * from these three maps.
     */
    private Map<Player, List<Location>> playerSelections = new HashMap<>();
    private Map<Player, Boolean> selectionMode = new HashMap<>();
    /**
     * Seconds, set by stopselection and read by save; a player who never ran stopselection is
     * saved with 0.0, which the play commands then refuse.
     */
    private Map<Player, Double> intervals = new HashMap<>();
    /**
     * Holds at most one looping task per player, so playrepeatstop has a handle to cancel.
     */
    private Map<Player, BukkitTask> repeatingTasks = new HashMap<>();

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("BurlanNoteblocks enabled!");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("This command can only be used by players.");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage("Usage: /burlannoteblocks <startselection|stopselection|save|play|playrepeat|playrepeatstop>");
            return true;
        }

        // Only the subcommand is lowercased, so selection names keep their case and map to
        // case-sensitive file names on most file systems.
        switch (args[0].toLowerCase()) {
            case "startselection":
                startSelection(player);
                break;
            case "stopselection":
                if (args.length < 2) {
                    player.sendMessage("Please provide an interval between 0.1 and 120.");
                    return true;
                }
                try {
                    double interval = Double.parseDouble(args[1]);
                    // The bounds are inclusive: 0.1 and 120 pass, while 0.05 or 121 get this
                    // message.
                    if (interval < 0.1 || interval > 120) {
                        player.sendMessage("Interval must be between 0.1 and 120.");
                        return true;
                    }
                    stopSelection(player, interval);
                } catch (NumberFormatException e) {
                    player.sendMessage("Invalid interval. Please provide a number between 0.1 and 120.");
                }
                break;
            case "save":
                if (args.length < 2) {
                    player.sendMessage("Please provide a name for the selection.");
                    return true;
                }
                saveSelection(player, args[1]);
                break;
            case "play":
                if (args.length < 2) {
                    player.sendMessage("Please provide the names of the selections to play.");
                    return true;
                }
                // The whole args array is passed, and the callee reads names from index 1 on.
                playSelections(player, args);
                break;
            case "playrepeat":
                if (args.length < 2) {
                    player.sendMessage("Please provide the names of the selections to play.");
                    return true;
                }
                playSelectionsRepeat(player, args);
                break;
            case "playrepeatstop":
                stopPlayRepeat(player);
                break;
            default:
                player.sendMessage("Usage: /burlannoteblocks <startselection|stopselection|save|play|playrepeat|playrepeatstop>");
                break;
        }

        return true;
    }

    private void startSelection(Player player) {
        // Starting again discards any unsaved positions from the previous selection.
        selectionMode.put(player, true);
        playerSelections.put(player, new ArrayList<>());
        player.sendMessage("Selection mode started. Left-click note blocks to select them.");
    }

    private void stopSelection(Player player, double interval) {
        // The list is kept after selection mode ends so that a later save can still write it.
        selectionMode.put(player, false);
        intervals.put(player, interval);
        player.sendMessage("Selection mode stopped. Interval set to " + interval + " seconds.");
    }

    private void saveSelection(Player player, String name) {
        List<Location> selections = playerSelections.get(player);
        if (selections == null || selections.isEmpty()) {
            player.sendMessage("No selections to save.");
            return;
        }

        // Ensure the data folder exists
        File dataFolder = getDataFolder();
        // The result of mkdirs is not checked; if the folder is still missing, the FileWriter
        // below throws IOException, which is reported to the player.
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        File file = selectionFile(name);
        if (file == null) {
            player.sendMessage("Invalid selection name: " + name);
            return;
        }

        try (FileWriter writer = new FileWriter(file)) {
            // The file format is a first line "interval=<seconds>" followed by one "world,x,y,z"
            // line per position with block coordinates, e.g. "interval=0.5" then "world,10,64,-3".
            // FileWriter replaces any file with the same name.
            writer.write("interval=" + intervals.getOrDefault(player, 0.0) + "\n");
            for (Location loc : selections) {
                writer.write(loc.getWorld().getName() + "," + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ() + "\n");
            }
            player.sendMessage("Selections saved to " + file.getName());
        } catch (IOException e) {
            player.sendMessage("An error occurred while saving the selections.");
            e.printStackTrace();
        }
    }

    private void playSelections(Player player, String[] names) {
        List<Location> allSelections = new ArrayList<>();
        // Each file's interval line overwrites this value, so the last file wins: playing a (0.5)
        // then b (2.0) plays every note at 2.0 seconds.
        double interval = 0;

        for (int i = 1; i < names.length; i++) {
            File file = selectionFile(names[i]);
            if (file == null) {
                player.sendMessage("Invalid selection name: " + names[i]);
                // One bad or missing name stops the whole command before any note plays.
                return;
            }
            if (!file.exists()) {
                player.sendMessage("No selection found with the name " + names[i]);
                return;
            }

            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("interval=")) {
                        // A non-numeric value after "=" throws NumberFormatException, which the
                        // IOException catch below does not handle.
                        interval = Double.parseDouble(line.split("=")[1]);
                    } else {
                        String[] parts = line.split(",");
                        // Lines that do not split into exactly four parts are skipped without a
                        // message.
                        if (parts.length == 4) {
                            Location loc = new Location(Bukkit.getWorld(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
                            allSelections.add(loc);
                        }
                    }
                }
            } catch (IOException e) {
                player.sendMessage("An error occurred while reading the selections.");
                e.printStackTrace();
                return;
            }
        }

        // Zero means no file had an interval line, or the last one read was 0.
        if (interval == 0) {
            player.sendMessage("No interval set in the selection files.");
            return;
        }

        // The task runs on the server thread. It plays its first note at once because the delay is
        // 0, then plays one note every interval × 20 ticks, truncated to a whole tick. For
        // example, 0.5 s gives 10 ticks and 0.17 s gives 3.4, which becomes 3.
        new BukkitRunnable() {
            int index = 0;

            @Override
            public void run() {
                // The task cancels itself one run after the last note, so a one-shot play needs no
                // entry in repeatingTasks.
                if (index >= allSelections.size()) {
                    cancel();
                    return;
                }

                Location loc = allSelections.get(index);
                Block block = loc.getBlock();
                // The block is checked again at play time. A position that is no longer a note
                // block stays silent but still uses its time slot, which keeps the timing of later
                // notes.
                if (block.getType() == Material.NOTE_BLOCK) {
                    NoteBlock noteBlock = (NoteBlock) block.getBlockData();
                    // Instrument and note come from the block's current data, so retuning a block
                    // after saving changes what is played.
                    block.getWorld().playNote(loc, noteBlock.getInstrument(), noteBlock.getNote());
                }
                index++;
            }
        }.runTaskTimer(this, 0, (long) (interval * 20));
    }

    /**
     * Loads files the same way as playSelections, but the resulting task loops and is stored per
     * player.
     */
    private void playSelectionsRepeat(Player player, String[] names) {
        List<Location> allSelections = new ArrayList<>();
        double interval = 0;

        for (int i = 1; i < names.length; i++) {
            File file = selectionFile(names[i]);
            if (file == null) {
                player.sendMessage("Invalid selection name: " + names[i]);
                return;
            }
            if (!file.exists()) {
                player.sendMessage("No selection found with the name " + names[i]);
                return;
            }

            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("interval=")) {
                        interval = Double.parseDouble(line.split("=")[1]);
                    } else {
                        String[] parts = line.split(",");
                        if (parts.length == 4) {
                            Location loc = new Location(Bukkit.getWorld(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
                            allSelections.add(loc);
                        }
                    }
                }
            } catch (IOException e) {
                player.sendMessage("An error occurred while reading the selections.");
                e.printStackTrace();
                return;
            }
        }

        if (interval == 0) {
            player.sendMessage("No interval set in the selection files.");
            return;
        }

        BukkitTask task = new BukkitRunnable() {
            int index = 0;

            @Override
            public void run() {
                // Wrapping to 0 means the task never ends by itself; only stopPlayRepeat or a
                // newer playrepeat cancels it.
                if (index >= allSelections.size()) {
                    index = 0; // Reset index to repeat
                }

                Location loc = allSelections.get(index);
                Block block = loc.getBlock();
                if (block.getType() == Material.NOTE_BLOCK) {
                    NoteBlock noteBlock = (NoteBlock) block.getBlockData();
                    block.getWorld().playNote(loc, noteBlock.getInstrument(), noteBlock.getNote());
                }
                index++;
            }
        }.runTaskTimer(this, 0, (long) (interval * 20));

        // Stop an earlier repeating play so it does not keep running unreachable
        BukkitTask previous = repeatingTasks.put(player, task);
        if (previous != null) {
            previous.cancel();
        }
        player.sendMessage("Repeating play started.");
    }

    /**
     * Maps a name to <dataFolder>/<name>.txt and returns null when the canonical path does not lie
     * inside the data folder. For example, "../x" resolves to x.txt in the parent folder and is
     * rejected. A failure during canonicalization also returns null.
     */
    private File selectionFile(String name) {
        File dataFolder = getDataFolder();
        File file = new File(dataFolder, name + ".txt");
        try {
            File base = dataFolder.getCanonicalFile();
            File resolved = file.getCanonicalFile();
            // Path.startsWith compares whole path components, so a sibling folder whose name only
            // begins with the same characters is not treated as inside the data folder.
            if (resolved.equals(base) || !resolved.toPath().startsWith(base.toPath())) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    private void stopPlayRepeat(Player player) {
        // Removing the entry before cancelling means a second stop reports that nothing is
        // running.
        BukkitTask task = repeatingTasks.remove(player);
        if (task != null) {
            task.cancel();
            player.sendMessage("Repeating play stopped.");
        } else {
            player.sendMessage("No repeating play to stop.");
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // Players with no entry in selectionMode default to false and are ignored. Only
        // left-clicks on blocks are recorded.
        if (selectionMode.getOrDefault(player, false) && event.getAction() == Action.LEFT_CLICK_BLOCK) {
            // The material name is matched with contains, so any type whose name includes
            // NOTE_BLOCK is accepted. Clicking the same block twice adds it twice, and it is then
            // played twice.
            if (event.getClickedBlock() != null && event.getClickedBlock().getType().toString().contains("NOTE_BLOCK")) {
                // The list is never null here, because selectionMode is set to true only in
                // startSelection, which also creates the list.
                playerSelections.get(player).add(event.getClickedBlock().getLocation());
                // Cancelling stops the click's normal effect on the block while selecting.
                event.setCancelled(true);
                player.sendMessage("Note block selected at " + event.getClickedBlock().getLocation());
            }
        }
    }
}
