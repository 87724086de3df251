package com.evmerex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evmerex.util.FileUtil;
import com.evmerex.util.plist.JPListUtil;
import com.evmerex.util.plist.PList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the window as main makes it; needs a display and the Apple stand-in of stubs/ (see README). */
public class TinyCFWTest {
    /**
     * The baseband entry name that currentIpsw puts in each generated archive.
     */
    private static final String CURRENT_BASEBAND = "ICE3_04.12.01_BOOT_02.13.Release.bbfw";
    private static final String TARGET_BASEBAND = "ICE3_05.13.04_BOOT_02.13.Release.bbfw";
    private static TinyCFW tcfw;
    private static AbstractButton choose, save;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void openWindow() throws Exception {
        // Set before main so the service's first fetch of the version list, which it keeps, uses
        // this address.
        System.setProperty("tinycfw.versionsUrl", "http://127.0.0.1:8047/version.xml");
        TinyCFW.main(new String[0]);
        // Taken to be the window main just opened.
        Frame frame = Frame.getFrames()[0];
        choose = button(frame, "Choose Current IPSW");
        save = button(frame, "Save Target IPSW");
        // The instance that main made is the one behind the buttons' listeners.
        Field outer = choose.getActionListeners()[0].getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        // Reads the listener's enclosing-instance field to reach that instance, whose fields and
        // handlers the tests then use.
        tcfw = (TinyCFW) outer.get(choose.getActionListeners()[0]);
        // Nothing is chosen yet, so saving starts disabled.
        assertFalse(save.isEnabled());
    }

    @Test
    public void chooseShowsCurrentVersionsOfTheFirstEvenEraseIdentityAndTheTargetBaseband() throws Exception {
        tcfw.ipsw = currentIpsw("iPhone3,1");
        // The labels are read right after, without waiting.
        tcfw.handleParseIpsw();
        assertEquals("4.0", label("cfwVer"));
        // Identities 0 and 1 are the odd board's, with baseband 02.10.04.
        assertEquals("04.12.01", label("cbbfwVer"));
        // The target version comes from the newest iPhone3,1 firmware in the version list.
        assertEquals("05.13.04", label("tbbfwVer"));
    }

    @Test
    public void saveSwapsTheBasebandAndAsksBeforeOverwriting() throws Exception {
        File current = currentIpsw("iPhone3,1");
        tcfw.ipsw = current;
        tcfw.handleParseIpsw();
        tcfw.handleSaveCustomIpsw();

        // The saved archive lands next to the chosen one, with .bbupdate put before .ipsw in its
        // name.
        File saved = new File(temp.getRoot(), "iPhone3,1_4.0_8A293_Restore.bbupdate.ipsw");
        Map<String, byte[]> before = FileUtil.readRawJar(current), after = FileUtil.readRawJar(saved);
        // The old baseband is dropped, the new one is copied byte for byte from the target
        // firmware and the other entries are kept, three in all.
        assertNull(after.get(CURRENT_BASEBAND));
        assertArrayEquals(FileUtil.readRawJar(new File("stubs/www/iPhone3,1_4.1_8B117_Restore.ipsw")).get(TARGET_BASEBAND), after.get(TARGET_BASEBAND));
        assertArrayEquals(before.get("kernelcache.release.n90"), after.get("kernelcache.release.n90"));
        assertEquals(3, after.size());
        PList manifest = JPListUtil.buildPList(ByteBuffer.wrap(after.get("BuildManifest.plist")));
        // Only the third build identity's baseband path is rewritten; identity 0 keeps the odd
        // board's.
        assertEquals(TARGET_BASEBAND, manifest.getPath("/BuildIdentities[2]/Manifest/BasebandFirmware/Info/Path").asString());
        assertEquals("ICE3_02.10.04_BOOT_02.13.Release.bbfw", manifest.getPath("/BuildIdentities[0]/Manifest/BasebandFirmware/Info/Path").asString());

        tcfw.ipsw = saved;
        // Reading the saved file back shows the swapped baseband as current.
        tcfw.handleParseIpsw();
        assertEquals("05.13.04", label("cbbfwVer"));

        // Saving again over the file asks first; "No" leaves it as it was.
        byte[] written = Files.readAllBytes(saved.toPath());
        tcfw.ipsw = current;
        tcfw.handleParseIpsw();
        // Saving runs on its own thread because the overwrite question blocks it until answered;
        // the test thread then clicks No in that dialog.
        Thread saving = new Thread(new Runnable() {
            public void run() {
                tcfw.handleSaveCustomIpsw();
            }
        });
        saving.start();
        click(button(dialog(), "No"));
        // Waits up to ten seconds; a thread still alive means the answer didn't end the save.
        saving.join(10000);
        assertFalse(saving.isAlive());
        assertArrayEquals(written, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void aFirmwareForTwoTypesTakesTheBasebandFromTheLastTypesFirmware() throws Exception {
        tcfw.ipsw = currentIpsw("iPhone3,1", "iPhone3,3");
        tcfw.handleParseIpsw();
        // The target baseband comes from iPhone3,3's firmware, the last listed type, not from
        // iPhone3,1's.
        assertEquals("3.0.04", label("tbbfwVer"));
        tcfw.handleSaveCustomIpsw();
        Map<String, byte[]> after = FileUtil.readRawJar(new File(temp.getRoot(), "iPhone3,1_4.0_8A293_Restore.bbupdate.ipsw"));
        // Only that firmware's baseband replaces the old one, alongside the manifest and kernel.
        assertEquals(new HashSet<String>(Arrays.asList("BuildManifest.plist", "Phoenix-3.0.04.Release.bbfw", "kernelcache.release.n90")), after.keySet());
    }

    @Test
    public void aFailedChooseShowsTheErrorAndLeavesSavingOff() throws Exception {
        // A file that is no ZIP, such as a cut-off download.
        pick(temp.newFile("broken.ipsw"));
        // Picking goes through the button, so the failure shows as an Error dialog to dismiss.
        closeError();
        // After a failure the choose button comes back but save stays off.
        waitUntilEnabled(choose);
        assertFalse(save.isEnabled());

        // A device that the version list doesn't name has no newer firmware.
        pick(currentIpsw("iPhone2,1"));
        closeError();
        waitUntilEnabled(choose);
        assertFalse(save.isEnabled());
    }

    @Test
    public void aFailedSaveShowsTheErrorAndGivesTheButtonsBack() throws Exception {
        File current = currentIpsw("iPhone3,1");
        pick(current);
        waitUntilEnabled(save);
        // The chosen IPSW is moved away before saving.
        assertTrue(current.delete());
        // Saving must read the deleted file and fails; afterwards both buttons are enabled again.
        click(save);
        closeError();
        waitUntilEnabled(save);
        assertTrue(choose.isEnabled());
    }

    /** Clicks 'Choose Current IPSW' and picks the file in the chooser, which also offers folders. */
    private static void pick(final File file) throws Exception {
        click(choose);
        // The chooser is taken to be the first component of the dialog's content pane.
        final JFileChooser chooser = (JFileChooser) dialog().getContentPane().getComponent(0);
        // Checks that the filter lets the folder through, so the file can be reached.
        assertTrue(chooser.accept(file.getParentFile()));
        // Selection and approval run on the event thread, and invokeAndWait returns once they
        // have.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }

    private static void closeError() throws Exception {
        JDialog error = dialog();
        // Only a dialog titled Error passes; any other showing dialog fails the test.
        assertEquals("Error", error.getTitle());
        click(button(error, "OK"));
    }

    private static void click(final AbstractButton button) {
        // invokeLater rather than invokeAndWait, so a modal dialog that the click opens doesn't
        // block the test thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    private static void waitUntilEnabled(AbstractButton button) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart, about ten seconds in all.
        for (int tries = 0; tries < 100 && !button.isEnabled(); tries++)
            Thread.sleep(100);
        assertTrue(button.isEnabled());
    }

    private File currentIpsw(String... productTypes) throws Exception {
        Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
        // Starts from the BuildManifest.plist test resource on the classpath.
        String manifest = new String(Files.readAllBytes(Paths.get(getClass().getResource("/BuildManifest.plist").toURI())), "UTF-8");
        StringBuilder types = new StringBuilder();
        for (String type : productTypes)
            types.append("<string>").append(type).append("</string>");
        // Every <string>iPhone3,1</string> is replaced by one string per type, e.g. iPhone3,1 and
        // iPhone3,3 give <string>iPhone3,1</string><string>iPhone3,3</string>.
        entries.put("BuildManifest.plist", manifest.replace("<string>iPhone3,1</string>", types).getBytes("UTF-8"));
        entries.put(CURRENT_BASEBAND, "baseband 04.12.01".getBytes());
        entries.put("kernelcache.release.n90", "kernel".getBytes());
        // The name stays that of an iPhone3,1 4.0 restore whatever the types; the temporary folder
        // is new for each test.
        File file = new File(temp.getRoot(), "iPhone3,1_4.0_8A293_Restore.ipsw");
        FileUtil.dumpRawJar(file.getPath(), entries);
        return file;
    }

    private static String label(String name) throws Exception {
        Field field = TinyCFW.class.getDeclaredField(name);
        field.setAccessible(true);
        // The label fields are private, so they are read by reflection from the shared instance.
        return ((JLabel) field.get(tcfw)).getText();
    }

    private static JDialog dialog() throws InterruptedException {
        // Checks all windows, then sleeps 100 ms, for up to 100 rounds; the first showing JDialog
        // found is returned.
        for (int tries = 0; tries < 100; tries++, Thread.sleep(100))
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing())
                    return (JDialog) window;
        throw new AssertionError("no dialog was shown");
    }

    private static AbstractButton button(Container container, String text) {
        // Depth-first search by exact button text; null when no button matches.
        for (Component c : container.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
            if (c instanceof Container) {
                AbstractButton found = button((Container) c, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
