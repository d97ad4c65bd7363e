// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit;

public class Note {

    private final int note;

    public Note(int note) {
        this.note = note;
    }

    @Override
    public String toString() {
        return "note " + note;
    }
}
