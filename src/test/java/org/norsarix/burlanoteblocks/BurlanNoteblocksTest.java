/*
 * Drives the plugin end to end through Server: each test feeds scripted lines (commands,
 * note-block placements, clicks, waits) to Server.handle, then checks the messages sent to the
 * player or console, the notes the world logged, or the file saved. saveTune builds on session to
 * select blocks, stop selection at 0.5 seconds and save. Ticks advance only on wait lines.
 */
package org.norsarix.burlanoteblocks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BurlanNoteblocksTest {

    private static final String USAGE = "Usage: /burlannoteblocks <startselection|stopselection|save|play|playrepeat|playrepeatstop>";

    /**
     * JUnit gives each test a new empty folder, so tune files never carry over between tests.
     */
    @TempDir
    File dataFolder;
    private Server server;

    /**
     * A fresh Server per test reloads the plugin from plugin.yml, so messages, notes and ticks
     * start empty.
     */
    @BeforeEach
    void loadPlugin() throws Exception {
        server = new Server(dataFolder);
    }

    private void session(String... lines) throws Exception {
        for (String line : lines) {
            server.handle(line);
        }
    }

    /**
     * Each x gets a PIANO block at x 64 0 with note x, then a click on it, so xs 2, 0 selects the
     * block at x=2 first.
     */
    private void saveTune(String name, int... xs) throws Exception {
        session("/burlannoteblocks startselection");
        for (int x : xs) {
            session("noteblock " + x + " 64 0 PIANO " + x, "click " + x + " 64 0");
        }
        session("/burlannoteblocks stopselection 0.5", "/burlannoteblocks save " + name);
    }

    /**
     * Throws IndexOutOfBoundsException if fewer than count messages were sent.
     */
    private List<String> lastTold(int count) {
        List<String> told = server.getPlayer().getMessages();
        return told.subList(told.size() - count, told.size());
    }

    private List<String> notes() {
        return server.getWorld("world").getNotesPlayed();
    }

    /**
     * Mirrors the line World.playNote logs, e.g. note(11, 1) gives tick 11: PIANO note 1 at world
     * 1 64 0.
     */
    private String note(int tick, int x) {
        return "tick " + tick + ": PIANO note " + x + " at world " + x + " 64 0";
    }

    @Test
    void loadsThroughPluginYmlAndAnswersPlayersOnly() throws Exception {
        session("/burlannoteblocks", "/burlannoteblocks dance", "console burlannoteblocks play tune");
        assertEquals(List.of(USAGE, USAGE), server.getPlayer().getMessages());
        assertEquals(List.of("This command can only be used by players."), server.getConsole().getMessages());
    }

    @Test
    void selectsClickedNoteBlocksInSelectionModeOnly() throws Exception {
        // Clicks before startselection, on air at 1 64 0, and after stopselection are all silent;
        // only the second click is reported.
        session("noteblock 0 64 0 PIANO 0", "click 0 64 0", "/burlannoteblocks startselection", "click 0 64 0",
                "click 1 64 0", "/burlannoteblocks stopselection 1", "click 0 64 0");
        assertEquals(List.of("Selection mode started. Left-click note blocks to select them.",
                "Note block selected at world 0 64 0", "Selection mode stopped. Interval set to 1.0 seconds."),
                server.getPlayer().getMessages());
    }

    @Test
    void stopSelectionTakesAnIntervalFrom0_1To120() throws Exception {
        // 0.05 and 121 are refused but 0.1 is accepted, so the lower bound is inclusive.
        session("/burlannoteblocks stopselection", "/burlannoteblocks stopselection fast", "/burlannoteblocks stopselection 0.05",
                "/burlannoteblocks stopselection 121", "/burlannoteblocks stopselection 0.1");
        assertEquals(List.of("Please provide an interval between 0.1 and 120.",
                "Invalid interval. Please provide a number between 0.1 and 120.",
                "Interval must be between 0.1 and 120.", "Interval must be between 0.1 and 120.",
                "Selection mode stopped. Interval set to 0.1 seconds."), server.getPlayer().getMessages());
    }

    @Test
    void saveWritesTheIntervalAndEachBlockInOrder() throws Exception {
        session("/burlannoteblocks save tune", "/burlannoteblocks startselection", "noteblock 0 64 0 PIANO 0", "click 0 64 0",
                "/burlannoteblocks save tune", "/burlannoteblocks play tune");
        // A tune saved before any stopselection has no interval, so play refuses it.
        assertEquals("No interval set in the selection files.", lastTold(1).get(0));
        saveTune("tune", 2, 0);
        session("/burlannoteblocks save", "/burlannoteblocks save ../tune");
        assertEquals("No selections to save.", server.getPlayer().getMessages().get(0));
        assertEquals(List.of("Selections saved to tune.txt", "Please provide a name for the selection.",
                "Invalid selection name: ../tune"), lastTold(3));
        // Click order (x=2 before x=0) is kept, and saving tune again overwrote the earlier file.
        assertEquals(List.of("interval=0.5", "world,2,64,0", "world,0,64,0"),
                Files.readAllLines(new File(dataFolder, "tune.txt").toPath()));
    }

    @Test
    void playSoundsEachBlockOnceAnIntervalApart() throws Exception {
        saveTune("low", 0, 1);
        saveTune("high", 2);
        session("/burlannoteblocks play low high", "wait 100", "/burlannoteblocks play", "/burlannoteblocks play low none");
        // Interval 0.5 puts notes 10 ticks apart from tick 1, and both tunes play back to back in
        // argument order.
        assertEquals(List.of(note(1, 0), note(11, 1), note(21, 2)), notes());
        assertEquals(List.of("Please provide the names of the selections to play.",
                "No selection found with the name none"), lastTold(2));
    }

    @Test
    void playRepeatGoesRoundAgainAndASecondReplacesTheFirst() throws Exception {
        saveTune("tune", 0, 1);
        session("/burlannoteblocks playrepeat tune", "wait 5", "/burlannoteblocks playrepeat tune", "wait 30");
        // Restarted at tick 5, the loop sounds x=0 at 6 instead of the old x=1 at 11, then goes
        // from x=1 at 16 back round to x=0 at 26.
        assertEquals(List.of(note(1, 0), note(6, 0), note(16, 1), note(26, 0)), notes());
    }

    @Test
    void playRepeatStopStopsTheLoop() throws Exception {
        saveTune("tune", 0);
        session("/burlannoteblocks playrepeatstop", "/burlannoteblocks playrepeat tune", "wait 15",
                "/burlannoteblocks playrepeatstop", "wait 30");
        // Notes sound at ticks 1 and 11; stopping at tick 15 silences 21, 31 and 41.
        assertEquals(List.of(note(1, 0), note(11, 0)), notes());
        assertEquals(List.of("No repeating play to stop.", "Repeating play started.", "Repeating play stopped."), lastTold(3));
    }
}
