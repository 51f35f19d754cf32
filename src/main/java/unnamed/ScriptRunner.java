package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Script interpreter, with the static table of script variables and the argument parsers that
 * GameCanvas.runScriptCommand uses.
 * <p>
 * A script ({@code /script/<name>.s}) is UTF-8 text, one command a line. Words are separated by
 * blanks; a part in double quotes may hold blanks, and {@code ""} is an empty word. A backslash
 * takes the next character as it is, except that {@code \n} is a line break. A word that starts
 * with {@code #} or {@code //} begins a comment, which runs to the end of the line; blank lines
 * are skipped. The first word is the opcode: a decimal number 32..133 is a command of
 * {@code runScriptCommand(args, opcode)}, which gets the other words as its arguments. The
 * runner's own commands are written by name (or by their number below 32):
 * <pre>
 * 0 end                    end the script
 * 1 set  NAME VALUE        variable NAME = VALUE
 * 2 add  NAME VALUE        variable NAME += VALUE
 * 3 label NAME             a place to jump to
 * 4 goto LABEL             jump to the label
 * 5 if   NAME OP VALUE LABEL   jump to the label when "variable OP VALUE" holds;
 *                          OP is one of == != &lt; &gt; &lt;= &gt;=
 * </pre>
 * Values are decimal ints; a variable never set reads 0. Arguments of the game commands are read
 * by argInt (decimal), argIntRadix (colours in hex digits, e.g. ff8800), argBool ("true" or "1";
 * anything else is false) and argString (the word itself).
 * <p>
 * runScript runs commands until one pauses the script (the canvas does so for dialogs, battles,
 * menus and camera moves) or the script ends; resume goes on from there. A command that fails is
 * printed and skipped. The state is reported through GameCanvas.setRunMode: 1 running, 2 paused,
 * 3 done.
 */
public class ScriptRunner {
    /** Names of the runner's own commands; the index is the opcode. */
    private static final String[] OWN_COMMANDS = {"end", "set", "add", "label", "goto", "if"};
    private static Hashtable variables = new Hashtable();

    private GameListener listener;
    private int[] opcodes;
    private String[][] arguments;
    private Hashtable labels;
    private int next;
    private byte mode;

    public ScriptRunner(GameListener listener) {
        this.listener = listener;
    }

    public void runScript(String path) {
        try {
            load(path);
        } catch (Exception e) {
            e.printStackTrace();
            setMode((byte) 3);
            return;
        }
        next = 0;
        setMode((byte) 1);
        execute();
    }

    public void pause() {
        if (mode == 1) {
            setMode((byte) 2);
        }
    }

    public void resume() {
        if (mode == 2) {
            setMode((byte) 1);
            execute();
        }
    }

    public void stop() {
        setMode((byte) 3);
    }

    private void setMode(byte mode) {
        this.mode = mode;
        if (listener instanceof GameCanvas) {
            ((GameCanvas) listener).setRunMode(mode);
        }
    }

    private void execute() {
        while (mode == 1) {
            if (next >= opcodes.length) {
                setMode((byte) 3);
                return;
            }
            int opcode = opcodes[next];
            String[] args = arguments[next];
            next++;
            try {
                if (opcode < 32) {
                    runOwnCommand(args, opcode);
                } else {
                    listener.runScriptCommand(args, opcode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void runOwnCommand(String[] args, int opcode) {
        switch (opcode) {
            case 0:
                setMode((byte) 3);
                break;
            case 1:
                setInt(args[0], argInt(args, 1));
                break;
            case 2:
                setInt(args[0], getInt(args[0]) + argInt(args, 1));
                break;
            case 3:
                break;
            case 4:
                jump(args[0]);
                break;
            case 5:
                if (compare(getInt(args[0]), args[1], argInt(args, 2))) {
                    jump(args[3]);
                }
                break;
            default:
                throw new RuntimeException("No Method..0x" + Integer.toHexString(opcode));
        }
    }

    private static boolean compare(int value, String op, int other) {
        if (op.equals("==")) return value == other;
        if (op.equals("!=")) return value != other;
        if (op.equals("<")) return value < other;
        if (op.equals(">")) return value > other;
        if (op.equals("<=")) return value <= other;
        if (op.equals(">=")) return value >= other;
        throw new RuntimeException("No operator " + op);
    }

    private void jump(String label) {
        Integer target = (Integer) labels.get(label);
        if (target == null) {
            throw new RuntimeException("No label " + label);
        }
        next = target.intValue();
    }

    private void load(String path) throws IOException {
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            throw new IOException("No script " + path);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        String text = new String(out.toByteArray(), "UTF-8");

        Vector ops = new Vector();
        Vector args = new Vector();
        labels = new Hashtable();
        for (int start = 0; start <= text.length(); ) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String[] words = split(text.substring(start, end));
            start = end + 1;
            if (words.length == 0) {
                continue;
            }
            int opcode = OWN_COMMANDS.length - 1;
            while (opcode >= 0 && !OWN_COMMANDS[opcode].equals(words[0])) {
                opcode--;
            }
            if (opcode < 0) {
                opcode = Integer.parseInt(words[0]);
            }
            if (opcode == 3) {
                labels.put(words[1], new Integer(ops.size()));
            }
            String[] rest = new String[words.length - 1];
            System.arraycopy(words, 1, rest, 0, rest.length);
            ops.addElement(new Integer(opcode));
            args.addElement(rest);
        }
        opcodes = new int[ops.size()];
        arguments = new String[ops.size()][];
        for (int i = 0; i < opcodes.length; i++) {
            opcodes[i] = ((Integer) ops.elementAt(i)).intValue();
            arguments[i] = (String[]) args.elementAt(i);
        }
    }

    /** Splits one line into words (see the class comment). */
    private static String[] split(String line) {
        Vector words = new Vector();
        int i = 0;
        int n = line.length();
        while (true) {
            while (i < n && line.charAt(i) <= ' ') {
                i++;
            }
            if (i >= n || line.charAt(i) == '#' || line.startsWith("//", i)) {
                break;
            }
            StringBuffer word = new StringBuffer();
            boolean quoted = false;
            for (; i < n; i++) {
                char c = line.charAt(i);
                if (c == '"') {
                    quoted = !quoted;
                } else if (c == '\\' && i + 1 < n) {
                    c = line.charAt(++i);
                    word.append(c == 'n' ? '\n' : c);
                } else if (c <= ' ' && !quoted) {
                    break;
                } else {
                    word.append(c);
                }
            }
            words.addElement(word.toString());
        }
        String[] result = new String[words.size()];
        words.copyInto(result);
        return result;
    }

    /** Value of a script variable; 0 when it was never set. */
    public static int getInt(String name) {
        Integer value = (Integer) variables.get(name);
        return value == null ? 0 : value.intValue();
    }

    public static void setInt(String name, int value) {
        variables.put(name, new Integer(value));
    }

    public static void resetVariables() {
        variables.clear();
    }

    /** All variables as {name0 (String), value0 (Integer), name1, value1, ...}, for the save. */
    public static Object[] getVariablePairs() {
        Object[] pairs = new Object[variables.size() * 2];
        int i = 0;
        for (Enumeration names = variables.keys(); names.hasMoreElements(); ) {
            Object name = names.nextElement();
            pairs[i++] = name;
            pairs[i++] = variables.get(name);
        }
        return pairs;
    }

    public static int argInt(String[] args, int index) {
        return Integer.parseInt(args[index]);
    }

    public static int argIntRadix(String[] args, int index, int radix) {
        return Integer.parseInt(args[index], radix);
    }

    public static boolean argBool(String[] args, int index) {
        return args[index].equals("true") || args[index].equals("1");
    }

    public static String argString(String[] args, int index) {
        return args[index];
    }
}
