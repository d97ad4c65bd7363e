// Stand-in for the Minecraft server's Bukkit API.
package org.bukkit.block.data.type;

import org.bukkit.Instrument;
import org.bukkit.Note;
import org.bukkit.block.data.BlockData;

/**
 * Immutable here; Bukkit's NoteBlock interface also has setters.
 */
public class NoteBlock implements BlockData {

    private final Instrument instrument;
    private final Note note;

    public NoteBlock(Instrument instrument, Note note) {
        this.instrument = instrument;
        this.note = note;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public Note getNote() {
        return note;
    }
}
