/*
 * Provides a ribbon split button for preset zoom levels on the top graph. The button's main action
 * sets the zoom to 1, and its popup lists the LEVELS labels. Picking a label maps it back to a
 * factor and applies it through the GraphViewCookie cached by TopGraphAction. The button is built
 * lazily on the first request and then reused, and enabling the action enables the button too.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.velnoren.api.flamingo.ResizableIcons;
import com.velnoren.api.flamingo.RibbonPresenter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.util.ImageUtilities;
import org.openide.windows.TopComponent;
import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import org.pushingpixels.flamingo.api.common.RichTooltip;
import org.pushingpixels.flamingo.api.common.popup.JCommandPopupMenu;
import org.pushingpixels.flamingo.api.common.popup.JPopupPanel;
import org.pushingpixels.flamingo.api.common.popup.PopupPanelCallback;

public class ZoomToAction extends TopGraphAction implements RibbonPresenter.Button {
	/**
	 * Has no initializer, so a button created when the superclass constructor calls setEnabled is
	 * not reset to null afterwards.
	 */
	private JCommandButton _zoomLevel;

	/**
	 * Parallel to FACTORS: each label selects the factor at the same index, so both arrays must
	 * keep the same length and order.
	 */
	private static final String[] LEVELS = new String[] { "200%", "150%",
			"100%", "75%", "50%", "25%", "10%" };
	private static final double[] FACTORS = new double[] { 2.0, 1.5, 1, .75,
			.5, .25, .1 };

	/**
	 * For example, "75%" matches index 3 and returns 0.75; any text not in LEVELS returns -1.
	 */
	private static double getZoomLevel(String s) {
		for (int i = 0; i < LEVELS.length; i++) {
			String level = LEVELS[i];
			if (level.equals(s)) {
				return FACTORS[i];
			}
		}
		return -1;
	}

	private void setZoom(double zoom) {
		GraphViewCookie cookie = getTopGraphViewCookie();
		// Ignores non-positive values, such as the -1 returned for unknown labels, and does
		// nothing when there is no cookie.
		if (zoom > 0 && cookie != null) {
			cookie.getGraphView().setZoom(zoom);
		}
	}

	@Override
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		getRibbonButtonPresenter().setEnabled(value);
	}

	@Override
	public String getName() {
		return "Zoom to";
	}

	@Override
	protected String iconResource() {
		return "com/dalnono/elnero/ui/graph/actions/Zoom.png";
	}

	private String tooltipIcon() {
		return "com/dalnono/elnero/ui/graph/actions/Zoom48.png";
	}

	@Override
	protected void actionPerformed(TopComponent tc) {
		// zooming is done through the ribbon button and its popup menu
	}

	@Override
	public AbstractCommandButton getRibbonButtonPresenter() {
		if (_zoomLevel == null) {
			ActionListener popupListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The cast holds because only the popup menu buttons built below register this
					// listener.
					JCommandMenuButton button = (JCommandMenuButton) e
							.getSource();
					double zoom = getZoomLevel(button.getText());
					setZoom(zoom);
				}
			};
			final JCommandPopupMenu zoomLevelMenu = new JCommandPopupMenu();
			for (String level : LEVELS) {
				JCommandMenuButton b = new JCommandMenuButton(level, null);
				b.addActionListener(popupListener);
				zoomLevelMenu.addMenuButton(b);
			}

			_zoomLevel = new JCommandButton("Zoom to",
					ResizableIcons.fromResource(iconResource()));
			_zoomLevel
					.setCommandButtonKind(JCommandButton.CommandButtonKind.ACTION_AND_POPUP_MAIN_POPUP);

			RichTooltip zoomLevelTooltip = new RichTooltip("Set Zoom level",
					"Zoom to a preset zoom level");
			zoomLevelTooltip.setMainImage(ImageUtilities
					.loadImage(tooltipIcon()));
			zoomLevelTooltip
					.addFooterSection("Click the help button to get more help on Elnero features");
			zoomLevelTooltip.setFooterImage(ImageUtilities
					.loadImage("com/dalnono/elnero/welcome/resources/Help.png"));
			_zoomLevel.setActionRichTooltip(zoomLevelTooltip);

			// add default action (set zoom level to 100%)
			_zoomLevel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setZoom(1);
				}
			});

			// set popup menu
			_zoomLevel.setPopupCallback(new PopupPanelCallback() {
				@Override
				public JPopupPanel getPopupPanel(JCommandButton button) {
					return zoomLevelMenu;
				}
			});
		}
		return _zoomLevel;
	}
}
