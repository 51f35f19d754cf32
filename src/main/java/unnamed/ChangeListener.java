package unnamed;

/**
 * Callback for a purchase result, where isWin tells whether it was paid.
 */
public interface ChangeListener
{
    public void onChanged(boolean isWin);
}
