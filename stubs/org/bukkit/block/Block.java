// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.block;

import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Note;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.NoteBlock;

public class Block {

    private final Location location;
    private Material type = Material.AIR;
    private BlockData blockData;

    public Block(Location location) {
        this.location = location;
    }

    public void setNoteBlock(Instrument instrument, Note note) {
        type = Material.NOTE_BLOCK;
        blockData = new NoteBlock(instrument, note);
    }

    public Material getType() {
        return type;
    }

    /**
     * Null until setNoteBlock, whereas Bukkit returns block data for every block, air included.
     */
    public BlockData getBlockData() {
        return blockData;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }
}
