package unnamed;

/**
 * Callback for a purchase result, where paid tells whether it was paid.
 */
public interface ChangeListener
{
    public void onChanged(boolean paid);
}
