package unnamed;

/**
 * Runs the game commands of a script (opcodes 32..133) for ScriptRunner.
 */
public interface GameListener {
    public int runScriptCommand(String[] args, int opcode);
}
