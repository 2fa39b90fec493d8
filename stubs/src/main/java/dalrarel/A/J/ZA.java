// Stand-in for the graph library: base of label configurations (painter and sizer in one).
package dalrarel.A.J;

import dalrarel.A.I.K;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;

public class ZA implements X._C, X._I {
    public void paint(X label, Graphics2D g) {
        K box = label.getBox();
        paintBox(label, g, box.ú, box.ü, box.ù, box.ø);
        paintContent(label, g, box.ú + label.getInsets().left, box.ü + label.getInsets().top,
                label.getContentWidth(), label.getContentHeight());
    }

    public void paintBox(X label, Graphics2D g, double x, double y, double w, double h) { }

    public void paintContent(X label, Graphics2D g, double x, double y, double w, double h) {
        label.paintContent(g, x, y, w, h); // same package
    }

    public void calculateContentSize(X label, FontRenderContext frc) {
        label.contentWidth = label.font.getStringBounds(label.text, frc).getWidth();
        label.contentHeight = label.font.getStringBounds(label.text, frc).getHeight();
    }
}
