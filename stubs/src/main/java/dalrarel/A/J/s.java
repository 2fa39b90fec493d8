// Stand-in for the graph library: poly-line edge realizer.
package dalrarel.A.J;

import java.awt.Color;
import java.awt.Stroke;

public class s extends q {
    static Color selectionColor = Color.red;
    static Stroke selectionStroke;

    public s() { }

    public s(q other) { super(other); }

    public q createCopy(q realizer) { return new s(realizer); }

    public static void setSelectionColor(Color c) { selectionColor = c; }
    public static void setSelectionStroke(Stroke st) { selectionStroke = st; }
}
