package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Sets up MicroEmulator's default device once, as org.microemu.app.Headless does before it starts
 * a MIDlet, so that lcdui Font and Image work in tests of single classes.
 */
class TestDevice {
    private static boolean ready;

    static synchronized void setUp() throws Exception {
        if (!ready) {
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            Common emulator = (Common) field.get(new Headless());
            emulator.initParams(new ArrayList(), new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            ready = true;
        }
    }
}
