package com.dalnono.elnero.welcome.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnono.elnero.branding.WelcomeSegment;
import com.dalnono.elnero.branding.WelcomeSegmentFactory;
import com.dalnono.elnero.util.ui.dialog.WizardSegment;
import com.dalnono.elnero.util.ui.privacymode.PrivacyMode;
import com.dalnono.elnero.util.ui.privacymode.PrivacyModeFactory;
import com.dalnono.elnero.util.ui.privacymode.PrivacyModeSettings;
import com.dalnono.elnero.util.ui.privacymode.PrivacyModeWizardController;
import com.dalnono.elnero.util.ui.wizard.WizardSegmentFactory;
import com.dalnono.elnero.welcome.wizard.ReadySetGoFactory;
import com.dalnono.elnero.welcome.wizard.ReadySetGoSegment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.junit.Test;
import org.openide.WizardDescriptor;
import org.openide.util.NbPreferences;

/**
 * The "Configure Elnero" wizard joins the first-run pages the segment factories offer, in
 * the order of their positions; finishing it keeps the privacy mode chosen, and the pages are not offered again.
 */
public class StartupWizardTest {

    /**
     * The factories are listed in the reverse of the expected page order, so the passing order
     * comes from WizardSegmentComparator and not from this list.
     */
    private static final List<WizardSegmentFactory> FACTORIES
            = Arrays.asList(new ReadySetGoFactory(), new PrivacyModeFactory(), new WelcomeSegmentFactory());

    @Test
    public void walksTheFirstRunPagesInOrderAndOffersThemOnce() throws Exception {
        if (System.getProperty("netbeans.user") == null) {
            System.setProperty("netbeans.user", Files.createTempDirectory("elnero-user").toString());
        }
        // These module preferences keep the chosen privacy mode and whether the pages were already
        // finished. Clearing them makes all three pages be offered again, even in a reused user
        // directory.
        for (Class<?> c : new Class<?>[]{WelcomeSegment.class, ReadySetGoSegment.class, PrivacyModeSettings.class}) {
            NbPreferences.forModule(c).clear();
        }
        List<WizardSegment> segments = offeredSegments();
        OptionalPanelsWizardIterator it = new OptionalPanelsWizardIterator(segments);
        WizardDescriptor wd = new WizardDescriptor(it);
        // The iterator is initialized with its descriptor before current() is first asked for.
        it.initialize(wd);

        List<String> pages = new ArrayList<>();
        pages.add(it.current().getComponent().getName());
        while (it.hasNext()) {
            it.nextPanel();
            pages.add(it.current().getComponent().getName());
        }
        assertEquals(Arrays.asList("Welcome", "Privacy Mode Options", "Ready"), pages);

        // the privacy page's choice, then Finish as DefaultLicenseWizardDisplayer passes it to every segment
        wd.putProperty(PrivacyModeWizardController.PRIVACY_MODE, PrivacyMode.STEALTH);
        // Every segment is finished, not only the privacy one, because each must record that it
        // was done for the check below.
        segments.forEach(segment -> segment.handleFinish(wd));
        assertEquals(PrivacyMode.STEALTH, PrivacyModeSettings.getInstance().getPrivacyMode());
        // After Finish, every factory returns null, so none of the three pages is offered.
        assertTrue(offeredSegments().isEmpty());
    }

    private static List<WizardSegment> offeredSegments() {
        // A factory returns null for a page it does not offer. Nulls are dropped before sorting,
        // so the comparator never sees them.
        return FACTORIES.stream().map(WizardSegmentFactory::createSegment).filter(Objects::nonNull)
                .sorted(new WizardSegmentComparator()).collect(Collectors.toList());
    }
}
