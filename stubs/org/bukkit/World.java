// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {

    private final String name;
    private final Server server;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<String> notesPlayed = new ArrayList<>();

    public World(String name, Server server) {
        this.name = name;
        this.server = server;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new Block(new Location(this, x, y, z)));
    }

    public void playNote(Location location, Instrument instrument, Note note) {
        String played = "tick " + server.getTick() + ": " + instrument + " " + note + " at " + location;
        notesPlayed.add(played);
        System.out.println(played);
    }

    public List<String> getNotesPlayed() {
        return notesPlayed;
    }
}
