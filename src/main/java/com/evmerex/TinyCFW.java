/*
 * A Swing window that builds a copy of a chosen local IPSW, taking its baseband images and
 * baseband manifest entry from the firmware that AppleWebService reports as current for the same
 * devices. Choosing a file runs handleParseIpsw on a worker thread. That method reads the local
 * BuildManifest.plist, then for each non-development product type reads the remote firmware's
 * manifest and records its Phoenix/ICE3 file names. Saving is enabled only once currentUrl is set,
 * and runs handleSaveCustomIpsw on another worker thread. It fetches those files and swaps them
 * into the local archive's entries. It also grafts the remote BasebandFirmware dictionary into the
 * local manifest and writes a .bbupdate.ipsw file beside the original. The two steps share state
 * only through instance fields, so a parse has to finish before a save.
 */
package com.evmerex;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.evmerex.device.enums.Hardware;
import com.evmerex.service.AppleWebService;
import com.evmerex.util.FileUtil;
import com.evmerex.util.PartialZip;
import com.evmerex.util.image.SpinningDial;
import com.evmerex.util.plist.DictionaryElement;
import com.evmerex.util.plist.JPListUtil;
import com.evmerex.util.plist.PElement;
import com.evmerex.util.plist.PList;

import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

public class TinyCFW {
    /**
     * Static so the error and confirm dialogs inside the handlers, and the pack/centre after a
     * parse, can reach the window that main creates.
     */
    private static JFrame mainFrame;
    JButton chooseCurrentIPSWButton;
    JButton saveTargetIPSWButton;
    private JPanel mainPanel;
    private JLabel cfwVer;
    private JLabel cbbfwVer;
    private JLabel tfwVer;
    private JLabel tbbfwVer;
    private JLabel saveSpinnerLbl;
    private JLabel chooseSpinnerLbl;
    /**
     * Chosen local archive: set by the choose listener, then read by handleParseIpsw and
     * handleSaveCustomIpsw; null after a cancelled choice.
     */
    File ipsw;
    /**
     * Manifest of the remote firmware; its selected identity supplies the BasebandFirmware
     * dictionary copied on save.
     */
    private PList buildManifestTarget;
    /**
     * Manifest parsed from the local archive; it is edited in place on save and then serialized
     * into the new file.
     */
    private PList buildManifestCurrent;
    /**
     * Baseband entry names from the last remote firmware read; replaced with a new list on every
     * parse.
     */
    private List<String> bbfiles;
    /**
     * File contents downloaded on save, kept at the same index as their name in bbfiles.
     */
    private List<ByteBuffer> bbdata;
    /**
     * URL of the remote firmware whose files are fetched on save; null means there is nothing to
     * save, and it decides whether the save button is enabled.
     */
    private String currentUrl;

    Icon busyIcon;

    private Preferences prefs;

    public static void main(String[] args) {
        // The constructor builds mainPanel and wires the listeners, so the panel exists before it
        // is added to the frame.
        final TinyCFW tcfw = new TinyCFW();
        mainFrame = new JFrame();
        mainFrame.add(tcfw.mainPanel);
        mainFrame.pack();
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // A null reference component centres the window on the screen.
        mainFrame.setLocationRelativeTo(null);
        mainFrame.setVisible(true);
    }

    public TinyCFW() {
        // Must run first: it creates every button and label that the lines below use.
        $$$setupUI$$$();
        // A 16x16 icon shown on whichever button is busy and removed when its thread ends.
        busyIcon = new SpinningDial(16, 16);
        chooseCurrentIPSWButton.setIcon(null);
        saveTargetIPSWButton.setIcon(null);

        // Preferences node keyed by this class's name; it holds only the last directory an IPSW
        // was chosen from.
        prefs = Preferences.userRoot().node(getClass().getName());

        chooseCurrentIPSWButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Both buttons are disabled while a file is chosen and parsed, so no save can
                // start on half-set fields.
                chooseCurrentIPSWButton.setEnabled(false);
                saveTargetIPSWButton.setEnabled(false);

                ipsw = handleChooseIpsw();
                // Cancelling re-enables only the choose button, so saving stays off until another
                // file is parsed.
                if (ipsw == null) {
                    chooseCurrentIPSWButton.setEnabled(true);
                    return;
                }
                chooseCurrentIPSWButton.setIcon(busyIcon);
                // The font is captured so it can be set back when the busy icon is taken off.
                final Font f = chooseCurrentIPSWButton.getFont();

                // Parsing and the remote reads run on a new thread, not on the event-dispatch
                // thread that called this listener.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            handleParseIpsw();
                        } catch (RuntimeException e) {
                            // An IPSW that can't be read leaves no target to save.
                            currentUrl = null;
                            JOptionPane.showMessageDialog(mainFrame, "The IPSW could not be read: " + e, "Error", JOptionPane.ERROR_MESSAGE);
                        }
                        chooseCurrentIPSWButton.setIcon(null);
                        chooseCurrentIPSWButton.setFont(f);
                        chooseCurrentIPSWButton.setEnabled(true);
                        // Saving needs the target firmware that the parse found.
                        saveTargetIPSWButton.setEnabled(currentUrl != null);
                        saveTargetIPSWButton.requestFocus();
                    }
                };
                t.start();
            }
        });

        saveTargetIPSWButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                chooseCurrentIPSWButton.setEnabled(false);
                saveTargetIPSWButton.setEnabled(false);
                saveTargetIPSWButton.setIcon(busyIcon);
                final Font f = saveTargetIPSWButton.getFont();

                // Both buttons stay disabled until the archive has been written or the save failed.
                Thread t = new Thread() {
                    @Override
                    public void run() {
                        try {
                            handleSaveCustomIpsw();
                        } catch (RuntimeException e) {
                            JOptionPane.showMessageDialog(mainFrame, "The target IPSW could not be saved: " + e, "Error", JOptionPane.ERROR_MESSAGE);
                        }
                        saveTargetIPSWButton.setIcon(null);
                        saveTargetIPSWButton.setFont(f);
                        chooseCurrentIPSWButton.setEnabled(true);
                        saveTargetIPSWButton.setEnabled(true);
                    }
                };
                t.start();
            }
        });
        // Saving starts disabled, because bbfiles, currentUrl and both manifests are only set by a
        // parse.
        saveTargetIPSWButton.setEnabled(false);
    }

    /**
     * Picks the index in BuildIdentities of the first "erase" identity whose ApBoardID is even,
     * counting every identity passed over. An empty list gives 0; if no even board is found, the
     * count of all identities is returned.
     */
    private int getBuildIdentity(PList plist) {
        List<PElement> identities = plist.get("BuildIdentities").asArray();
        int i = 0;
        for (PElement identity : identities) {
            String behavior = identity.getPath("Info/RestoreBehavior").asString();
            // Identities whose RestoreBehavior is not "erase" are counted but never chosen.
            if (!behavior.equalsIgnoreCase("erase")) { ++i; continue; }

            String boardId = identity.get("ApBoardID").asString();
            // The first two characters are skipped and the rest is read as hex, so "0x08" gives 8;
            // a non-hex remainder throws NumberFormatException.
            int iboard = Integer.parseInt(boardId.substring(2), 16);

            // Breaking here leaves i equal to the index of the matching identity.
            if (iboard % 2 == 0) break;
            ++i;
        }
        return i;
    }

    final File handleChooseIpsw() {
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File f) {
                // Folders are shown so they can be opened; of files, only .ipsw ones are offered,
                // and the all-files filter is turned off below.
                return f.isDirectory() || f.getName().endsWith(".ipsw");
            }

            @Override
            public String getDescription() {
                return "Apple IPSW";
            }
        };

        JFileChooser chooser = new JFileChooser();
        // The directory saved by the last parse is used only if it still exists; otherwise the
        // chooser's default directory stays.
        String pref = prefs.get("preferredDirectory", null);
        if (pref != null) {
            File prefDir = new File(pref);
            if (prefDir.exists())
                chooser.setCurrentDirectory(prefDir);
        }
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setFileFilter(filter);
        // Directories are shown by the filter for navigation, but only a file can be approved.
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setFileHidingEnabled(false);
        // Cancelling or closing the dialog gives null, which the listener treats as no choice.
        if (chooser.showOpenDialog(mainPanel) != JFileChooser.APPROVE_OPTION) return null;
        return chooser.getSelectedFile();
    }

    final void handleParseIpsw() {
        // The directory is saved before any parsing, so it is remembered even if the archive can't
        // be read.
        prefs.put("preferredDirectory", ipsw.getParentFile().getAbsolutePath());
        PartialZip pzip = new PartialZip(ipsw.getAbsolutePath());
        ByteBuffer buffer = pzip.getFile("BuildManifest.plist");
        buildManifestCurrent = JPListUtil.buildPList(buffer);
        String fwVer = buildManifestCurrent.getPath("/ProductVersion").asString();
        // Index of the identity whose baseband path is shown as the current version.
        int identity = getBuildIdentity(buildManifestCurrent);
        // Any failure up to here is outside the try below, so it reaches the worker thread's
        // catch, and no labels are updated.
        String bbfwVer = buildManifestCurrent.getPath("/BuildIdentities[" + identity + "]/Manifest/BasebandFirmware/Info/Path").asString();
        List<PElement> prodTypes = buildManifestCurrent.getPath("/SupportedProductTypes").asArray();

        Matcher m;

        // New lists on every parse, so names from an earlier archive never carry over.
        bbfiles = new ArrayList<String>();
        bbdata = new ArrayList<ByteBuffer>();

        try {
            // Captures a version of the form d.d.dd up to dd.dd.dd that follows "_" or "-", e.g.
            // "X-1.2.34.bin" gives "1.2.34".
            Pattern pat = Pattern.compile("(?:_|-)(\\d{1,2}\\.\\d{1,2}\\.\\d{2})");
            m = pat.matcher(bbfwVer);
            // With no match, the whole baseband path is shown as the current baseband version.
            if (m.find()) bbfwVer = m.group(1);

            // Each non-development product type overwrites currentUrl, buildManifestTarget and
            // bbfiles, so the last one wins and its names are fetched from its own firmware.
            for (PElement prod : prodTypes) {
                String type = prod.asString();

                Hardware hw = Hardware.getDeviceByProductType(type);
                // Development devices are skipped and do not change currentUrl.
                if (hw.isDevelopmentDevice())
                    continue;

                currentUrl = AppleWebService.getInstance().getCurrentFirmwareUrlForDevice(type);

                pzip = new PartialZip(currentUrl);
                buildManifestTarget = JPListUtil.buildPList(pzip.getFile("BuildManifest.plist"));
                List<String> names = pzip.getFileNames();
                // Names found for an earlier product type are dropped, so bbfiles always matches
                // the manifest read just above.
                bbfiles.clear();
                for (String name : names) {
                    // Names containing "Phoenix" or "ICE3" are treated as baseband images; the
                    // same test decides which entries handleSaveCustomIpsw removes.
                    if (name.contains("Phoenix")) {
                        m = pat.matcher(name);
                        // Each matching name overwrites the label, so the version shown is that of
                        // the last matching name.
                        if (m.find()) tbbfwVer.setText(m.group(1));
                        bbfiles.add(name);
                    } else if (name.contains("ICE3")) {
                        m = pat.matcher(name);
                        if (m.find()) tbbfwVer.setText(m.group(1));
                        bbfiles.add(name);
                    }
                }
            }
        } catch (Exception e) {
            // Without a target firmware saving stays disabled; the current versions are still shown.
            currentUrl = null;
            JOptionPane.showMessageDialog(mainFrame, "The newest firmware could not be read: " + e, "Error", JOptionPane.ERROR_MESSAGE);
        }

        // The current version appears in both the current and target firmware labels; these run
        // even when the remote read failed.
        cfwVer.setText(fwVer);
        tfwVer.setText(fwVer);
        cbbfwVer.setText(bbfwVer);

        // The labels' new text can change their width, so the window is resized and centred again.
        mainFrame.pack();
        mainFrame.setLocationRelativeTo(null);
    }

    final void handleSaveCustomIpsw() {
        // Returns at once if no archive has been chosen.
        if (ipsw == null) return;

        // Only the trailing ".ipsw" is replaced, e.g. "/fw.ipsw/a.ipsw" ->
        // "/fw.ipsw/a.bbupdate.ipsw"; the archive is written to this file below.
        File newFile = new File(ipsw.getAbsolutePath().replaceAll("\\.ipsw$", ".bbupdate.ipsw"));
        if (newFile.exists()) {
            // The message is an array of strings, so the dialog shows them as two lines.
            int option = JOptionPane.showConfirmDialog(mainFrame, new String[]{newFile.getName() + " already exists.", "Overwrite?"}, "Warning", JOptionPane.YES_NO_OPTION);
            // "No" or closing the dialog leaves any existing file untouched.
            if (option != JOptionPane.YES_OPTION) return;
        }

        // Downloads each baseband file named in bbfiles from the last target URL, so bbdata ends
        // up in bbfiles order; what an earlier save fetched is dropped first.
        PartialZip pzip = new PartialZip(currentUrl);
        bbdata.clear();
        for (String file : bbfiles)
            bbdata.add(pzip.getFile(file));
        // Loads the whole local archive into a map from entry name to bytes; the edits below work
        // on this map only.
        Map<String, byte[]> ipswMap = FileUtil.readRawJar(ipsw);

        // Gotta remove all bbupdate images first
        String[] files = new String[ipswMap.keySet().size()];
        files = ipswMap.keySet().toArray(files);
        for (String file : files) {
            if (file.contains("Phoenix") || file.contains("ICE3")) {
                ipswMap.remove(file);
            }
        }
        // i pairs each name with the data fetched for it, which relies on bbdata having been
        // filled in bbfiles order above.
        int i = 0;
        for (String file : bbfiles)
            ipswMap.put(file, bbdata.get(i++).array());

        // Each manifest's identity is chosen by scanning its own list, so the two indices can
        // differ.
        int buildId = getBuildIdentity(buildManifestTarget);
        DictionaryElement obj = (DictionaryElement) buildManifestTarget.getPath("/BuildIdentities[" + buildId + "]/Manifest/BasebandFirmware");
        buildId = getBuildIdentity(buildManifestCurrent);
        // The local identity's BasebandFirmware value is replaced with the remote dictionary; the
        // rest of the local manifest is kept.
        buildManifestCurrent.getPath("/BuildIdentities[" + buildId + "]/Manifest/BasebandFirmware").setValue(obj.asDict());
        // The edited manifest replaces the archive's own BuildManifest.plist entry.
        ipswMap.put("BuildManifest.plist", JPListUtil.serialize(buildManifestCurrent).array());

        // Writes every map entry to the new file; the chosen archive itself is not written.
        FileUtil.dumpRawJar(newFile.getPath(), ipswMap);
    }

    /**
     * Builds the form's component tree.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        mainPanel = new JPanel();
        // Five rows from top to bottom: choose button, current info, target info, save button and
        // a spacer.
        mainPanel.setLayout(new GridLayoutManager(5, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        // Two columns of the same width for caption and value; -1 gaps take the layout's defaults.
        panel1.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
        mainPanel.add(panel1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Current IPSW Info", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Firmware Version:");
        panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        cfwVer = new JLabel();
        // Placeholder shown until a parse sets the real value.
        cfwVer.setText("0");
        Font cfwVerFont = cfwVer.getFont();
        cfwVer.setFont(new Font(cfwVerFont.getName(), Font.BOLD, cfwVerFont.getSize()));
        cfwVer.setHorizontalAlignment(SwingConstants.LEFT);
        panel1.add(cfwVer, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("Baseband Firmware Version:");
        panel1.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        cbbfwVer = new JLabel();
        cbbfwVer.setText("0");
        Font cbbfwVerFont = cbbfwVer.getFont();
        cbbfwVer.setFont(new Font(cbbfwVerFont.getName(), Font.BOLD, cbbfwVerFont.getSize()));
        cbbfwVer.setHorizontalAlignment(SwingConstants.LEFT);
        panel1.add(cbbfwVer, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        // The spacer in the last row takes any extra height, which keeps the other rows at the
        // top.
        mainPanel.add(spacer1, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
        mainPanel.add(panel2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Target IPSW Info", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        tfwVer = new JLabel();
        tfwVer.setText("0");
        Font tfwVerFont = tfwVer.getFont();
        tfwVer.setFont(new Font(tfwVerFont.getName(), Font.BOLD, tfwVerFont.getSize()));
        tfwVer.setHorizontalAlignment(SwingConstants.LEFT);
        // Cells come from the constraints, not from add order, so this value sits right of its
        // caption although it is added first.
        panel2.add(tfwVer, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("Baseband Firmware Version:");
        panel2.add(label3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("Firmware Version:");
        panel2.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        tbbfwVer = new JLabel();
        tbbfwVer.setText("0");
        Font tbbfwVerFont = tbbfwVer.getFont();
        tbbfwVer.setFont(new Font(tbbfwVerFont.getName(), Font.BOLD, tbbfwVerFont.getSize()));
        tbbfwVer.setHorizontalAlignment(SwingConstants.LEFT);
        panel2.add(tbbfwVer, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(panel3, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        saveTargetIPSWButton = new JButton();
        saveTargetIPSWButton.setText("Save Target IPSW");
        // Alt+S activates the button, with the first letter underlined.
        saveTargetIPSWButton.setMnemonic('S');
        saveTargetIPSWButton.setDisplayedMnemonicIndex(0);
        panel3.add(saveTargetIPSWButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        saveSpinnerLbl = new JLabel();
        saveSpinnerLbl.setText("");
        panel3.add(saveSpinnerLbl, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(panel4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        chooseCurrentIPSWButton = new JButton();
        chooseCurrentIPSWButton.setText("Choose Current IPSW");
        chooseCurrentIPSWButton.setMnemonic('C');
        chooseCurrentIPSWButton.setDisplayedMnemonicIndex(0);
        panel4.add(chooseCurrentIPSWButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        chooseSpinnerLbl = new JLabel();
        chooseSpinnerLbl.setText("");
        panel4.add(chooseSpinnerLbl, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel that main adds to the frame.
        return mainPanel;
    }
}
