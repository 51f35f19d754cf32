package com.game5a.client;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The program's MIDlet: creates the game canvas once, shows it and starts its thread; the canvas
 * runs while running is true and calls exit when its loop ends.
 */
public class DoMidlet extends MIDlet {
    public static DoMidlet instance;
    public static Display display;
    /** The game canvas, shown again after a purchase screen. */
    public static Displayable returnScreen;
    public boolean running = true;
    public boolean musicOn;

    public DoMidlet() {
        instance = this;
    }

    protected void startApp() {
        if (returnScreen == null) {
            display = Display.getDisplay(this);
            GameCanvas canvas = new GameCanvas(display);
            returnScreen = canvas;
            display.setCurrent(canvas);
            canvas.startThread();
        } else {
            display.setCurrent(returnScreen);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    /** Ends the MIDlet. */
    public void exit() {
        running = false;
        destroyApp(true);
        notifyDestroyed();
    }

    public static String getProperty(String key) {
        return instance.getAppProperty(key);
    }

    /** Asks the platform to open url; true when the MIDlet must exit first. */
    public static boolean openUrl(String url) {
        try {
            return instance.platformRequest(url);
        } catch (Exception e) {
            return false;
        }
    }
}
