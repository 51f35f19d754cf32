/*
 * Runs ScriptRunner over small script files and checks what it hands to its listener. Each test
 * writes a script into a "script" folder beside the compiled test classes, runs it by resource
 * path, and reads back the opcodes and argument arrays the listener recorded. The listener can
 * also pause the runner from inside the callback when a chosen opcode arrives. The variable table
 * is static, so setUp empties it before each test, and tearDown deletes every script file written.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests of the script runner: words, jumps and conditions, pause and resume, and the variable
 * table across a save. The scripts are written next to the test classes, where
 * getResourceAsStream finds them.
 */
public class ScriptRunnerTest {
    /**
     * Parallel lists: index i of opcodes and of args belong to the i-th command the runner passed
     * to the listener.
     */
    private final List<Integer> opcodes = new ArrayList<Integer>();
    private final List<String[]> args = new ArrayList<String[]>();
    private final List<File> files = new ArrayList<File>();
    private ScriptRunner runner;
    /**
     * Opcode at which the listener pauses the runner; -1 matches no opcode these scripts use.
     */
    private int pauseOn = -1;

    @Before
    public void setUp() {
        // Variables live in a static table shared by all runners, so values from an earlier test
        // would leak without this reset.
        ScriptRunner.resetVariables();
        runner = new ScriptRunner(new GameListener() {
            public int runScriptCommand(String[] a, int opcode) {
                opcodes.add(opcode);
                args.add(a);
                // Pausing inside the callback stops the runner before the next line;
                // pausesAndResumes expects only the pausing command to be recorded.
                if (opcode == pauseOn) {
                    runner.pause();
                }
                return 0;
            }
        });
    }

    @After
    public void tearDown() {
        for (File f : files) {
            f.delete();
        }
    }

    private void run(String name, String text) throws Exception {
        // The code source location is the root of the compiled test classes, turned into a
        // directory.
        File dir = new File(new File(ScriptRunnerTest.class.getProtectionDomain().getCodeSource()
                .getLocation().toURI()), "script");
        dir.mkdirs();
        File file = new File(dir, name + ".s");
        FileOutputStream out = new FileOutputStream(file);
        // Written as UTF-8, the encoding in which the first test expects its non-ASCII word back
        // unchanged.
        out.write(text.getBytes("UTF-8"));
        out.close();
        // Recorded before running, so tearDown deletes the file even when runScript or a later
        // assertion fails.
        files.add(file);
        // Runs until the end, a pause or a stop before returning; the tests read the recorded
        // lists straight after.
        runner.runScript("/script/" + name + ".s");
    }

    @Test
    public void splitsWordsQuotesEscapesAndComments() throws Exception {
        // Lines starting with # or //, blank lines and \r\n endings give no command. Quotes keep
        // the inner space, \" and \n are escapes, "" gives an empty word, and a # after words ends
        // the line, so two commands result.
        run("test_words", "# comment\n\n  // comment\r\n"
                + "65 \"两 个\" \\\"q\\\" a\\nb \"\" 1 # trailing\r\n"
                + "60\tff8800 -50 true 0\n");
        assertEquals(2, opcodes.size());
        // The leading 65 is the opcode, so the argument array starts at the quoted word.
        assertArrayEquals(new String[] {"两 个", "\"q\"", "a\nb", "", "1"}, args.get(0));
        String[] a = args.get(1);
        // The tab separates words too; base 16 turns "ff8800" into 16746496.
        assertEquals(0xff8800, ScriptRunner.argIntRadix(a, 0, 16));
        assertEquals(-50, ScriptRunner.argInt(a, 1));
        assertTrue(ScriptRunner.argBool(a, 2));
        assertFalse(ScriptRunner.argBool(a, 3));
        // The word "1" reads as true, as "true" does; "0" reads as false.
        assertTrue(ScriptRunner.argBool(args.get(0), 4));
    }

    @Test
    public void jumpsAndConditions() throws Exception {
        // Trace: n goes 1, 2, 3 and each pass records opcode 36; at 3 the loop falls through. The
        // goto to an absent label does not stop the run, since st is still set. "if n == 3" jumps
        // past "37 wrong", and end stops before "37 after_end".
        run("test_jumps", "set n 0\n"
                + "label loop\n"
                + "add n 1\n"
                + "36 x\n"
                + "if n < 3 loop\n"
                + "goto nowhere\n"
                + "set bad notanumber\n"
                + "if n != 3 wrong\n"
                + "if n == 3 right\n"
                + "label wrong\n"
                + "37 wrong\n"
                + "label right\n"
                + "set st 5\n"
                + "end\n"
                + "37 after_end\n");
        assertEquals(3, opcodes.size());
        assertEquals(36, opcodes.get(2).intValue());
        assertEquals(3, ScriptRunner.getInt("n"));
        assertEquals(5, ScriptRunner.getInt("st"));
        // A variable set from a non-number reads back as 0.
        assertEquals(0, ScriptRunner.getInt("bad"));
    }

    @Test
    public void pausesAndResumes() throws Exception {
        pauseOn = 65;
        run("test_pause", "65 a 0 0 false false\n66 1\n65 b 0 0 false false\n67 2\n");
        // The first 65 paused the runner, so 66 has not run.
        assertEquals(1, opcodes.size());
        runner.resume();
        // Resume runs 66 and the second 65, which pauses again.
        assertEquals(3, opcodes.size());
        runner.resume();
        // Runs 67 and reaches the end of the script.
        assertEquals(4, opcodes.size());
        runner.resume();
        runner.pause();
        runner.resume();
        // Resuming a finished script, even after a pause, runs nothing.
        assertEquals(4, opcodes.size());

        run("test_stop", "65 c 0 0 false false\n66 3\n");
        runner.stop();
        runner.resume();
        // Only the first 65 of the new script was recorded; stop keeps the later resume from
        // running 66.
        assertEquals(5, opcodes.size());
    }

    @Test
    public void variablesSurviveASave() throws Exception {
        ScriptRunner.setInt("fly", 1);
        ScriptRunner.setInt("lastvalue", -7);
        ScriptRunner.setInt("st", 4);
        // A second set replaces the value, so there are three pairs, not four.
        ScriptRunner.setInt("st", 6);

        // Written and read back as GameCanvas.saveGame / loadGame do.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Flat array of alternating String name and Integer value, hence length / 2 pairs.
        Object[] pairs = ScriptRunner.getVariablePairs();
        out.writeInt(pairs.length / 2);
        for (int i = 0; i < pairs.length / 2; i++) {
            out.writeUTF((String) pairs[i * 2]);
            out.writeInt(((Integer) pairs[i * 2 + 1]).intValue());
        }
        ScriptRunner.resetVariables();
        assertEquals(0, ScriptRunner.getVariablePairs().length);
        assertEquals(0, ScriptRunner.getInt("fly"));

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        int n = in.readInt();
        assertEquals(3, n);
        for (int i = 0; i < n; i++) {
            ScriptRunner.setInt(in.readUTF(), in.readInt());
        }
        assertEquals(1, ScriptRunner.getInt("fly"));
        assertEquals(-7, ScriptRunner.getInt("lastvalue"));
        assertEquals(6, ScriptRunner.getInt("st"));
    }
}
