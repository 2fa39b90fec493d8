/*
 * Stand-in for org.officelaf.spi.RibbonProvider of the officelaf NetBeans module (not served by
 * any registry): it hands out the application's one ribbon and shows it at the top of the main
 * window (above the toolbars; the menu bar stays), built from the layer:
 * - Ribbon/TaskPanes: one ribbon task (tab) per folder, in layer order, titled by the folder's
 *   displayName attribute or name. In a task, a band instance (an AbstractRibbonBand) is shown as
 *   it is, and a folder makes a band of its entries: an action that implements
 *   RibbonPresenter.Button or Presenter.RibbonBar shows its own button, Presenter.RibbonComponent
 *   its component, and any other action a command button that runs it.
 * - Ribbon/AppMenu: the application menu: Presenter.AppMenu entries as they are, other actions as
 *   entries that run them, and a rollover callback (RibbonDefaultRolloverProvider) as the panel the
 *   menu shows beside its entries.
 */
package org.officelaf.spi;

import com.dalnono.elnero.officelaf.Presenter;
import com.velnoren.api.flamingo.RibbonPresenter;
import com.velnoren.api.flamingo.RibbonPresenters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import org.openide.cookies.InstanceCookie;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataShadow;
import org.openide.util.Exceptions;
import org.openide.util.ImageUtilities;
import org.openide.windows.WindowManager;
import org.pushingpixels.flamingo.api.common.JCommandButton.CommandButtonKind;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import org.pushingpixels.flamingo.api.common.icon.ImageWrapperResizableIcon;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;
import org.pushingpixels.flamingo.api.ribbon.AbstractRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.JRibbon;
import org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenu;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenuEntryPrimary;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;

public class RibbonProvider {
    private static final String TASK_PANES = "Ribbon/TaskPanes";
    private static final String APP_MENU = "Ribbon/AppMenu";

    private static RibbonProvider defaultProvider;
    private JRibbon ribbon;

    public static synchronized RibbonProvider getDefault() {
        if (defaultProvider == null) {
            defaultProvider = new RibbonProvider();
        }
        return defaultProvider;
    }

    /**
     * The same ribbon on every call, created on first use, so whatever callers configure on it
     * (tooltips, help button) stays in place. Once the main window is up, the ribbon is filled
     * from the layer and put at its top.
     */
    public synchronized JRibbon getRibbon() {
        if (ribbon == null) {
            final JRibbon created = new JRibbon();
            ribbon = created;
            WindowManager.getDefault().invokeWhenUIReady(() -> show(created));
        }
        return ribbon;
    }

    private static void show(JRibbon ribbon) {
        for (FileObject taskFolder : children(FileUtil.getConfigFile(TASK_PANES))) {
            RibbonTask task = createTask(taskFolder);
            if (task != null) {
                ribbon.addTask(task);
            }
        }
        FileObject appMenuFolder = FileUtil.getConfigFile(APP_MENU);
        if (appMenuFolder != null) {
            ribbon.setApplicationMenu(createAppMenu(appMenuFolder));
        }

        Frame frame = WindowManager.getDefault().getMainWindow();
        if (frame instanceof JFrame && ((JFrame) frame).getContentPane().getLayout() instanceof BorderLayout) {
            // the ribbon goes above whatever the window has at its top (the toolbars)
            Container content = ((JFrame) frame).getContentPane();
            Component north = ((BorderLayout) content.getLayout()).getLayoutComponent(BorderLayout.NORTH);
            JPanel top = new JPanel(new BorderLayout());
            top.add(ribbon, BorderLayout.NORTH);
            if (north != null) {
                top.add(north, BorderLayout.CENTER);
            }
            content.add(top, BorderLayout.NORTH);
            content.revalidate();
        }
    }

    /**
     * A task of the folder's bands, or null when it has none (a ribbon task needs one).
     */
    private static RibbonTask createTask(FileObject taskFolder) {
        if (!taskFolder.isFolder()) {
            return null;
        }
        List<AbstractRibbonBand> bands = new ArrayList<>();
        for (FileObject child : children(taskFolder)) {
            if (child.isFolder()) {
                JRibbonBand band = createBand(child);
                if (band != null) {
                    bands.add(band);
                }
            } else {
                Object instance = instance(child);
                if (instance instanceof AbstractRibbonBand) {
                    bands.add((AbstractRibbonBand) instance);
                }
            }
        }
        return bands.isEmpty() ? null : new RibbonTask(displayName(taskFolder), bands.toArray(new AbstractRibbonBand[0]));
    }

    /**
     * A band of the folder's entries, or null when none of them shows in a ribbon.
     */
    private static JRibbonBand createBand(FileObject bandFolder) {
        JRibbonBand band = new JRibbonBand(displayName(bandFolder), null);
        boolean empty = true;
        for (FileObject entry : children(bandFolder)) {
            Object instance = instance(entry);
            if (instance instanceof RibbonPresenter.Button) {
                band.addCommandButton(((RibbonPresenter.Button) instance).getRibbonButtonPresenter(), RibbonElementPriority.TOP);
            } else if (instance instanceof Presenter.RibbonBar) {
                band.addCommandButton(((Presenter.RibbonBar) instance).getRibbonBarPresenter(), RibbonElementPriority.TOP);
            } else if (instance instanceof Presenter.RibbonComponent) {
                band.addRibbonComponent(((Presenter.RibbonComponent) instance).getRibbonBarComponentPresenter());
            } else if (instance instanceof Action) {
                Action action = (Action) instance;
                band.addCommandButton(RibbonPresenters.createCommandButton(action, text(action), icon(action)), RibbonElementPriority.TOP);
            } else {
                continue;
            }
            empty = false;
        }
        // each button keeps the size of its priority (a band of one big button is narrower than
        // its folded form, which flamingo's width check refuses)
        band.setResizePolicies(Collections.<RibbonBandResizePolicy>singletonList(new CoreRibbonResizePolicies.Mirror(band.getControlPanel())));
        return empty ? null : band;
    }

    private static RibbonApplicationMenu createAppMenu(FileObject folder) {
        RibbonApplicationMenu menu = new RibbonApplicationMenu();
        for (FileObject entry : children(folder)) {
            Object instance = instance(entry);
            if (instance instanceof Presenter.AppMenu) {
                menu.addMenuEntry(((Presenter.AppMenu) instance).getPrimaryMenuEntry());
            } else if (instance instanceof Action) {
                final Action action = (Action) instance;
                final RibbonApplicationMenuEntryPrimary menuEntry = new RibbonApplicationMenuEntryPrimary(icon(action), text(action),
                        e -> action.actionPerformed(e), CommandButtonKind.ACTION_ONLY);
                // the entry follows the action's enabled state
                menuEntry.setEnabled(action.isEnabled());
                action.addPropertyChangeListener(evt -> menuEntry.setEnabled(action.isEnabled()));
                menu.addMenuEntry(menuEntry);
            } else if (instance instanceof RibbonApplicationMenuEntryPrimary.PrimaryRolloverCallback) {
                menu.setDefaultCallback((RibbonApplicationMenuEntryPrimary.PrimaryRolloverCallback) instance);
            }
        }
        return menu;
    }

    private static List<FileObject> children(FileObject folder) {
        if (folder == null) {
            return Collections.emptyList();
        }
        return FileUtil.getOrder(Arrays.asList(folder.getChildren()), false);
    }

    private static String displayName(FileObject fo) {
        Object name = fo.getAttribute("displayName");
        return name instanceof String ? (String) name : fo.getName();
    }

    /**
     * What an .instance file (or the file a .shadow points at) creates; null for other files.
     */
    private static Object instance(FileObject fo) {
        try {
            DataObject dob = DataObject.find(fo);
            if (dob instanceof DataShadow) {
                dob = ((DataShadow) dob).getOriginal();
            }
            InstanceCookie cookie = dob.getLookup().lookup(InstanceCookie.class);
            return cookie == null ? null : cookie.instanceCreate();
        } catch (IOException | ClassNotFoundException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    private static String text(Action action) {
        Object name = action.getValue(Action.NAME);
        return name == null ? "" : name.toString().replace("&", "");
    }

    private static ResizableIcon icon(Action action) {
        Icon icon = (Icon) action.getValue(Action.SMALL_ICON);
        if (icon == null) {
            return new EmptyResizableIcon(16);
        }
        return ImageWrapperResizableIcon.getIcon(ImageUtilities.icon2Image(icon), new Dimension(icon.getIconWidth(), icon.getIconHeight()));
    }
}
