package unnamed;

/**
 * Callback for a battle result, where isWin tells whether it was won.
 */
public interface ChangeListener
{
    public void onChanged(boolean isWin);
}
