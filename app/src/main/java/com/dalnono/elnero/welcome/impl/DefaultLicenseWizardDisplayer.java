/*
 * Runs the startup configuration wizard, built from every WizardSegmentFactory found in the
 * default Lookup. Before that, it may offer once to enlarge font sizes on large or high-DPI
 * screens. run collects and orders the segments, then calls increaseDefaultFontSizes. If that
 * returns true, the application is marked for restart and exits instead of showing the wizard.
 * Otherwise the wizard is queued on UIRunQueue inside a registered async task and driven by
 * OptionalPanelsWizardIterator, and each segment is then told whether the user finished or
 * cancelled.
 */
package com.dalnono.elnero.welcome.impl;

import com.bulenkov.iconloader.util.SystemInfo;
import com.dalnono.elnero.licensing.ui.LicenseWizardDisplayer;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;
import com.dalnono.elnero.util.ui.dialog.WizardSegment;
import com.dalnono.elnero.util.ui.fonts.FontSizeDescriptor;
import com.dalnono.elnero.util.ui.fonts.FontSizeRegistry;
import com.dalnono.elnero.util.ui.fonts.OtherComponentsFontSize;
import com.dalnono.elnero.util.ui.wizard.WizardSegmentFactory;

import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.openide.DialogDisplayer;
import org.openide.LifecycleManager;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;

public class DefaultLicenseWizardDisplayer extends LicenseWizardDisplayer {

    /**
     * Preference key for the font-size prompt. While it is true (the default when unset), the
     * prompt may be offered. It is set to false once the prompt has been shown.
     */
    public static final String SHOW_RESIZE_FONT_DIALOG = "show.resize.font.dialog";
    /**
     * Name under which the wizard is registered with UIRunQueue as an async task and later marked
     * completed.
     */
    private static final String LICENSE_WIZARD_TASK = "LicenseWizardTask";

    public void run() {
        // Factories may return null to opt out, and those are dropped. The rest are ordered by
        // getPosition, so segment order decides panel order in the wizard.
        List<WizardSegment> segments
                = Lookup.getDefault().lookupAll(WizardSegmentFactory.class).stream()
                        .map(factory -> factory.createSegment())
                        .filter(Objects::nonNull)
                        .sorted(new WizardSegmentComparator())
                        .collect(Collectors.toList());

        // With no segments, neither the font prompt nor the wizard is shown.
        if (!segments.isEmpty()) {
            // The font prompt runs first and synchronously. When it leads to a restart, the wizard
            // is not shown in this run.
            boolean shouldRestartElnero = increaseDefaultFontSizes();

            if (shouldRestartElnero) {
                // The restart is deferred to a later event-dispatch turn so the current call can
                // return before exit begins.
                SwingUtilities.invokeLater(() -> {
                    LifecycleManager lifeCycleManager = LifecycleManager.getDefault();
                    lifeCycleManager.markForRestart();
                    lifeCycleManager.exit();
                });
            } else {
                UIRunQueue.instance().queue(0, "Configure Elnero - Startup wizard", ()
                        -> {
                    // Marks the wizard as an open async task until the dialog closes and the
                    // segments have been notified.
                    UIRunQueue.instance().registerAsyncTask(LICENSE_WIZARD_TASK);

                    OptionalPanelsWizardIterator it = new OptionalPanelsWizardIterator(segments);

                    final WizardDescriptor wizardDescriptor = new WizardDescriptor(it);
                    // The iterator needs the descriptor before the dialog opens, because it
                    // initializes each segment with it and sets the step list on every panel.
                    it.initialize(wizardDescriptor);
                    wizardDescriptor.setTitle("Configure Elnero");
                    wizardDescriptor.setTitleFormat(new MessageFormat("Startup wizard - {0} ({1})"));
                    wizardDescriptor.putProperty("WizardPanel_helpDisplayed", Boolean.FALSE);

                    // notify blocks until the dialog closes. Any result other than FINISH_OPTION,
                    // including closing the window, is handled as a cancel for every segment.
                    if (DialogDisplayer.getDefault().notify(wizardDescriptor) == WizardDescriptor.FINISH_OPTION) {
                        segments.forEach(segment -> segment.handleFinish(wizardDescriptor));
                    } else {
                        segments.forEach(segment -> segment.handleCancel(wizardDescriptor));
                    }

                    UIRunQueue.instance().setAsyncTaskCompleted(LICENSE_WIZARD_TASK);
                });               
            }
        }
    }

    /**
     * This method shows a dialog to increase the default font size. Returns
     * true if the elnero application should be restarted false otherwise.
     *
     */
    private boolean increaseDefaultFontSizes() {
        // Stays false on every path except the user accepting the larger fonts.
        boolean shouldRestartElnero = false;
        //Only show this dialog once (i.e. on a machine with a new installation of Elnero.)
        Preferences pref = NbPreferences.forModule(LicenseWizardDisplayer.class);
        // The flag defaults to true, so a new installation gets the check. It is cleared only when
        // the prompt is actually shown, so screens that do not qualify are checked again on each
        // start.
        if (pref.getBoolean(SHOW_RESIZE_FONT_DIALOG, true)) {
            GraphicsDevice[] screenDevices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
            int maxWidth = -1;
            int maxHeight = -1;
            // Keeps the widest screen and that screen's height. When widths are equal, the first
            // device found wins.
            for (GraphicsDevice screenDevice : screenDevices) {
                Rectangle bounds = screenDevice.getDefaultConfiguration().getBounds();
                if (bounds.width > maxWidth) {
                    maxWidth = bounds.width;
                    maxHeight = bounds.height;
                }
            }

            //Assume 1920 x 1080 res is baseline, anything over need to show adjusted font
            int baselineRes = 1920;
            int mod = baselineRes;
            double manualScaleMult = 3.8;
            // Only screens at least 1920 pixels wide qualify.
            if (maxWidth > (baselineRes - 1)) {
                // Integer division truncates first. A width of 3840 gives (2 - 1) * 3.8 = 3.8,
                // rounded up to 4. A width of 2560 gives 2560 / 1920 = 1 and a modifier of 0, so
                // widths below 3840 add nothing here.
                int fontSizeModifier = (int) Math.ceil((((maxWidth / mod) - 1) * manualScaleMult));

                int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
                // Scale relative to 96 DPI; for example, 144 DPI gives 1.5.
                float multiplier = dpi / 96.0F;

                // Continues when either the width-based modifier is positive or the DPI scale
                // exceeds 1.1.
                if (fontSizeModifier >= 1 || multiplier > 1.1) {
                    FontSizeRegistry fontSizeRegistry = FontSizeRegistry.getDefault();
                    int globalFontSizeFromPrefs = fontSizeRegistry.getFontSize("otherComponentsFontSize");
                    //Only increase if no change has been made
                    int globalFontSize = OtherComponentsFontSize.DEFAULT;
                    // Goes no further when the stored size differs from the default, meaning the
                    // size was already changed.
                    if (globalFontSize == globalFontSizeFromPrefs) {
                        // On Windows with a single screen, the DPI scale replaces the width-based
                        // modifier, which can drop it to 0 and skip the prompt.
                        if (SystemInfo.isWindows && screenDevices.length == 1) {
                            float currentFontSize = OtherComponentsFontSize.DEFAULT;
                            float newFontSize = currentFontSize * multiplier;
                            // Both sizes are truncated before subtracting: a default of 12 with a
                            // scale of 1.5 gives 18 - 12 = 6.
                            fontSizeModifier = ((int) newFontSize) - ((int) currentFontSize);
                        }

                        if (fontSizeModifier >= 1) {
                            int globalNewFontSize = globalFontSize + fontSizeModifier;
                            UIDefaults laf = UIManager.getLookAndFeelDefaults();
                            // These fonts are enlarged so the confirmation dialog itself renders
                            // at the proposed size, which the message describes as the size of its
                            // own text.
                            String[] notifyFontKeys = new String[] {
                                "OptionPane.messageFont",
                                "Button.font"
                            };
                            // Remembers the original fonts so they can be restored if the user
                            // declines.
                            Map<String, Font> notifyFonts = new HashMap<>();
                            //Set the font for the Notify dialog to the default
                            for (String notifyFontKey : notifyFontKeys) {
                                Font notifyFont = laf.getFont(notifyFontKey);
                                // Keys missing from the look-and-feel are left untouched and not
                                // recorded.
                                if (notifyFont != null) {
                                    notifyFonts.put(notifyFontKey, notifyFont);
                                    laf.put(notifyFontKey, notifyFont.deriveFont((float) globalNewFontSize));
                                }
                            }

                            NotifyDescriptor nd = new NotifyDescriptor.Confirmation(String.format(
                                    "The maximum screen resolution of the attached monitors has been detected as %d x %d pixels. It is recommended that the default font sizes be increased from %d to %d. The size of this text is %d. This can later be changed at the \"Display\" section of the \"Options\" dialog. Do you want to make this change (Elnero will automatically restart)?", maxWidth, maxHeight, globalFontSize, globalNewFontSize, globalNewFontSize), "Change Default Font Sizes");
                            // Only YES applies the change; any other answer restores the dialog
                            // fonts.
                            if (DialogDisplayer.getDefault().notify(nd) == NotifyDescriptor.YES_OPTION) {
                                List<FontSizeDescriptor> fontSizes = fontSizeRegistry.getAll();
                                for (FontSizeDescriptor fontSize : fontSizes) {
                                    // Each registered size is raised from its own default, not its
                                    // current value, and then capped at its maximum. For example,
                                    // a default of 11 plus 4 with a maximum of 14 gives 14.
                                    int localNewFontSize = fontSize.getDefaultFontSize() + fontSizeModifier;
                                    int localMaxFontSize = fontSize.getMaxFontSize();
                                    localNewFontSize = localNewFontSize > localMaxFontSize ? localMaxFontSize : localNewFontSize;
                                    fontSizeRegistry.setFontSize(fontSize.getName(), localNewFontSize);
                                }

                                // Makes run restart the application so the new sizes take effect.
                                shouldRestartElnero = true;
                            } else {
                                //Revert back to old font size for notify functions 
                                for (Map.Entry<String, Font> entry : notifyFonts.entrySet()) {
                                    String key = entry.getKey();
                                    Font value = entry.getValue();
                                    laf.put(key, value);
                                }
                            }
                            // Cleared after either answer, so the prompt is not offered again.
                            pref.putBoolean(SHOW_RESIZE_FONT_DIALOG, false);
                        }
                    }
                }
            }
        }
        return shouldRestartElnero;
    }
}
