/*
 * Builds a tour step dialog tied to the window component registered as "CommonPalette". The dialog
 * shows a title, an animated image, wrapped read-only text and step navigation controls. The
 * constructor lays out and packs the widgets, looks up the palette component and passes it to
 * setLocationOnComponent, then calls adjustLocation. After that it cuts the window outline into a
 * box with a pointer on its left edge. The nested Presenter creates the dialog for a frame,
 * supplies the focus rectangle and white outline painter for the same palette component, and
 * returns a help link.
 */
package com.elnero.guided.tour.ui;

import com.elnero.guided.tour.TourStep;
import com.dalnono.elnero.util.ElneroUrl;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public class EntityPaletteDialog extends TourDialog {

    private TopComponent paletteTC;
    /**
     * Starts as TourStep.DEFAULT so the field is never null before setTourStep replaces it.
     */
    private TourStep tourStep = TourStep.DEFAULT;
    private StepNavigationPanel navigationPanel;
    private TitlePanel titlePanel;

    public EntityPaletteDialog(Frame frame) {
        super(frame);
        // Only the width is constrained, and it is set before initComponents so the size chosen by
        // pack there is widened to at least 370 pixels.
        setMinimumSize(new Dimension(370, 0));
        initComponents();
        // The palette component is found and handed to setLocationOnComponent before
        // adjustLocation runs.
        setEntityTC();
        adjustLocation();
        // Must come after initComponents, because adjustShape reads the width and height that pack
        // produced.
        adjustShape();
        getContentPane().setBackground(TutorialDefaults.COLOR_STEP_BACKGROUND);
    }

    @Override
    protected Point getRelativeLocation() {
        // A fixed offset of 190 right and 30 down, unlike NavigationDialog, whose offset depends
        // on its anchor's size.
        return new Point(190, 30);
    }

    @Override
    public void setTourStep(TourStep tourStep) {
        this.tourStep = tourStep;
        titlePanel.setTourStep(tourStep);
        navigationPanel.setTourStep(tourStep);
    }

    private void setEntityTC() {
        // The lookup is by the registered ID "CommonPalette", and the Presenter repeats it in
        // getFocusArea and getPainter, so the ID has to match in all three places.
        paletteTC = WindowManager.getDefault().findTopComponent("CommonPalette");
        setLocationOnComponent(paletteTC);
    }

    private void adjustShape() {
        // The body starts at x = 10, leaving a 10-pixel strip on the left that only the triangle
        // fills; the triangle's vertices (0,30), (10,20) and (10,40) form a pointer whose tip sits
        // 30 pixels down the left edge. For a 370×300 window, the body spans x 10 to 370.
        Area rectangle = new Area(new Rectangle(10, 0, this.getWidth() - 10, this.getHeight()));
        Area triangle = new Area(new Polygon(new int[]{0, 10, 10}, new int[]{30, 20, 40}, 3));
        rectangle.add(triangle);
        setShape(rectangle);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        titlePanel = new TitlePanel();
        JLabel animationLabel = new JLabel();
        JTextArea contentTextArea = new JTextArea();
        navigationPanel = new StepNavigationPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        titlePanel.setTitle(org.openide.util.NbBundle.getMessage(EntityPaletteDialog.class, "EntityPaletteDialog.titlePanel.title")); // NOI18N

        animationLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/elnero/guided/tour/ui/anim_drag-entity.gif"))); // NOI18N

        contentTextArea.setEditable(false);
        contentTextArea.setColumns(20);
        // The text is drawn 3 points larger than the text area's default font.
        contentTextArea.setFont(contentTextArea.getFont().deriveFont(contentTextArea.getFont().getSize() + 3f));
        contentTextArea.setLineWrap(true);
        contentTextArea.setRows(9);
        contentTextArea.setText(org.openide.util.NbBundle.getMessage(EntityPaletteDialog.class, "EntityPaletteDialog.contentTextArea.text")); // NOI18N
        contentTextArea.setWrapStyleWord(true);
        contentTextArea.setBorder(null);
        contentTextArea.setDisabledTextColor(TutorialDefaults.COLOR_TEXT);
        // Disabled so it takes no input; the disabled text colour set just above keeps the text in
        // TutorialDefaults.COLOR_TEXT instead of a greyed look.
        contentTextArea.setEnabled(false);
        // Not opaque, so the dialog's step background shows through behind the text.
        contentTextArea.setOpaque(false);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // There is a 25-pixel left gap and a right gap of at least 15 pixels; the inner group is
        // created non-resizable, and the title and image may stretch to fill the column width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(25, 25, 25)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(titlePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(navigationPanel, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .addComponent(contentTextArea, GroupLayout.Alignment.TRAILING)
                    .addComponent(animationLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(15, Short.MAX_VALUE))
        );
        // Top to bottom: title, animation, text, a fixed 12-pixel gap, then navigation, with
        // 15-pixel top and bottom margins.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addComponent(titlePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(animationLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(contentTextArea, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(12, 12, 12)
                .addComponent(navigationPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(15, Short.MAX_VALUE))
        );

        // Packing here gives the window its real size, which the constructor relies on when it
        // shapes the outline.
        pack();
    }// </editor-fold>

    public static class Presenter extends TourDialogPresenter<EntityPaletteDialog> {

        @Override
        protected EntityPaletteDialog createTourDialog(Frame frame) {
            return new EntityPaletteDialog(frame);
        }

        /**
         * The palette is looked up again on every call, instead of reusing the dialog's own field.
         */
        @Override
        public Supplier<Rectangle> getFocusArea() {
            TopComponent paletteTC = WindowManager.getDefault().findTopComponent("CommonPalette");
            return GuidedTourUtil.createTopComponentFocusArea(paletteTC);
        }

        @Override
        public Consumer<Graphics2D> getPainter() {
            TopComponent paletteTC = WindowManager.getDefault().findTopComponent("CommonPalette");
            return GuidedTourUtil.createTopComponentFocusAreaPainter(paletteTC);
        }

        @Override
        public String learnMoreLink() {
            // Points to the same onboarding page as GraphAreaDialog's Presenter.
            return ElneroUrl.getCurrent().getGotoOnboardingFirstGraph();
        }
    }
}
