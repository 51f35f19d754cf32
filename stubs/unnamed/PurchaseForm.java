package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the maker's SMS billing screen, which cannot be had: it shows the product's name
 * and text, sends nothing, and on its one command answers unpaid and shows the game again.
 */
public class PurchaseForm extends Form implements CommandListener {
    private final MIDlet midlet;
    private final Displayable returnScreen;
    private ChangeListener listener;

    public PurchaseForm(MIDlet midlet, Displayable returnScreen, String appId, String channelId,
            String productSuffix, String code, int priceTier, String productName, String productDesc,
            String supportPhone) {
        super(productName);
        this.midlet = midlet;
        this.returnScreen = returnScreen;
        append(productDesc);
        addCommand(new Command("返回", Command.BACK, 1));
        setCommandListener(this);
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public void commandAction(Command command, Displayable displayable) {
        listener.onChanged(false);
        Display.getDisplay(midlet).setCurrent(returnScreen);
    }
}
