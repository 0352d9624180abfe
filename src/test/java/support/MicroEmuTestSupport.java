/*
 * Sets up, once per JVM, the emulator state that MIDP classes look up statically: a context with a
 * no-UI display and J2SE input, display and fonts, an in-memory record store, the device read from
 * device240/device.xml, and a current MIDlet. Tests call init() first; later calls return at once.
 */
package support;

import java.io.InputStream;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Installs a headless MicroEmulator device (the program's 240x320 one) so lcdui, rms and io work in plain JUnit tests. */
public final class MicroEmuTestSupport {
    /**
     * Read and set only inside the synchronized init(), so concurrent first calls cannot install
     * the device twice.
     */
    private static boolean initialised;

    /** The "current MIDlet" that Image.createImage(String) resolves resource names through. */
    public static class TestMIDlet extends MIDlet {
        protected void startApp() {}
        protected void pauseApp() {}
        protected void destroyApp(boolean unconditional) {}
    }

    public static synchronized void init() throws Exception {
        if (initialised) return;
        EmulatorContext ctx = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            // Class.getResourceAsStream resolves names without a leading slash relative to this
            // class's package, so absolute resource names need the slash.
            public InputStream getResourceAsStream(String name) { return MicroEmuTestSupport.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common common = new Common(ctx);
        // Record stores opened through rms are kept in memory only and vanish when the JVM exits.
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        DeviceFactory.setDevice(DeviceImpl.create(ctx, MicroEmuTestSupport.class.getClassLoader(),
                "device240/device.xml", J2SEDevice.class));
        MIDletBridge.setCurrentMIDlet(new TestMIDlet());
        // Set last, so if any step above throws, this stays false and the next init() starts over.
        initialised = true;
    }
}
