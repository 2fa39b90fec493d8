/*
 * Zooms and centers a graph view on the bounds of its current selection. The public overloads
 * narrow from a graph, cookie or view down to the view control, which is handled only when it is a
 * U. The rectangles from selectedNodes are unioned, or the link path bounds from selectedLinks
 * when there are no nodes. The union is then padded and turned into a capped zoom factor. With
 * nothing selected, a status message is shown and the view is left unchanged.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewCookie;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Set;

import javax.swing.JComponent;

import org.openide.awt.StatusDisplayer;
import org.openide.windows.TopComponent;

import dalrarel.A.A.D;
import dalrarel.A.A.E;
import dalrarel.A.A.Z;
import dalrarel.A.I.K;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;

public class ZoomToSelectionAction extends TopGraphAction
{
	public String getName()
	{
		return "Zoom Selection";
	}

	protected String iconResource()
	{
		return "com/dalnono/elnero/ui/graph/actions/ZoomSelection.png";
	}

	protected void actionPerformed(TopComponent tc)
	{
		// Uses the view from the cookie cached by TopGraphAction, while the no-argument overload
		// looks the cookie up again from the topmost editor.
		zoomToSelection(getTopGraphView());
	}

	public void zoomToSelection()
	{
		zoomToSelection(getCookie());
	}

	private GraphViewCookie getCookie()
	{
		TopComponent topComponent = getTopComponent();
		if (topComponent == null) {
			return null;
		}
		return topComponent.getLookup().lookup(GraphViewCookie.class);
	}

	public void zoomToSelection(GraphViewCookie cookie)
	{
		if (cookie != null)
		{
			GraphView graphView = cookie.getGraphView();
			zoomToSelection(graphView);
		}
	}

	public void zoomToSelection(GraphView graphView) {
		if (graphView != null)
		{
			JComponent viewControl = graphView.getViewControl();
			if ((viewControl instanceof U))
			{
				U g2DView = (U)viewControl;
				zoomToSelection(g2DView);
			}
		}
	}

	private void zoomToSelection(U g2DView)
	{
		SA graph2D = g2DView.getGraph2D();

		Rectangle2D.Double allRect = null;
		E selectedNodes = graph2D.Ĉ();
		Z selectedLinks = graph2D.ā();

		// Node bounds take precedence; links are measured only when selectedNodes is null or
		// empty.
		if ((selectedNodes != null) && (selectedNodes.size() != 0))
		{
			while (selectedNodes.ok())
			{
				K rectangle = graph2D.M(selectedNodes
						.B());
				Rectangle2D.Double awtRect = new Rectangle2D.Double(
						rectangle.ú, rectangle.ü, rectangle.ù,
						rectangle.ø);

				if (allRect == null) {
					allRect = awtRect;
				} else {
					allRect.add(awtRect);
				}

				selectedNodes.next();
			}
		}
		else {
			if ((selectedLinks == null) || (selectedLinks.size() == 0))
			{
				StatusDisplayer.getDefault().setStatusText("No entities or links selected");

				return;
			}

			while (selectedLinks.ok())
			{
				Rectangle rectangle = graph2D.X(selectedLinks.D())
						.getPath().getBounds();
				Rectangle2D.Double awtRect = new Rectangle2D.Double(
						rectangle.x, rectangle.y, rectangle.width,
						rectangle.height);

				if (allRect == null) {
					allRect = awtRect;
				} else {
					allRect.add(awtRect);
				}

				selectedLinks.next();
			}
		}

		if (allRect != null) {
			Dimension viewSize = g2DView.getViewSize();
			// Adds 30 of padding on each side, so a 100 by 50 union becomes 160 by 110.
			Rectangle2D rect = new Rectangle2D.Double(allRect.x - 30.0D, allRect.y - 30.0D, allRect.width + 60.0D, allRect.height + 60.0D);

			// Taking the smaller ratio makes both dimensions fit. For example, an 800 by 600 view
			// and a 1060 by 460 box give min(0.755, 1.30) = 0.755.
			double zoomCalc = Math.min(viewSize.width / rect.getWidth(), viewSize.height / rect.getHeight());

			// Never zooms beyond 1, so a small selection is centered at factor 1 rather than
			// enlarged.
			if (zoomCalc > 1.0D) {
				zoomCalc = 1.0D;
			}

			g2DView.focusView(zoomCalc, new Point2D.Double(rect.getCenterX(), rect.getCenterY()), true);
		}
	}

	public void zoomToSelection(SA viewGraph)
	{
		// Checks every open editor and zooms each one whose view graph equals viewGraph.
		Set openTCs = GraphEditorRegistry.getDefault().getOpen();
		for (Object o : openTCs)
		{
			TopComponent tc = (TopComponent)o;

			GraphViewCookie cookie = tc
					.getLookup().lookup(
							GraphViewCookie.class);
			if (cookie != null)
			{
				GraphView graphView = cookie.getGraphView();
				D graph = graphView.getViewGraph();

				if (viewGraph.equals(graph))
					zoomToSelection(cookie);
			}
		}
	}
}
