// Stand-in for the graph library: line type (width and dash style).
package dalrarel.A.J;

import java.awt.BasicStroke;

public class fA extends BasicStroke {
    /** Plain line of width 1. */
    public static final fA I = new fA(1, (byte) 0);
    /** Dashed line of width 1. */
    public static final fA D = new fA(1, (byte) 1);

    private final byte style;

    private fA(int width, byte style) {
        super(width, CAP_BUTT, JOIN_ROUND, 10f, dashes(style, width), 0f);
        this.style = style;
    }

    private static float[] dashes(byte style, int w) {
        switch (style) {
            case 1: return new float[] {6f * w, 4f * w};
            case 2: return new float[] {w, 3f * w};
            case 3: return new float[] {6f * w, 3f * w, w, 3f * w};
            default: return null;
        }
    }

    /** The line type of the given width and style (0 plain, 1 dashed, 2 dotted, 3 dash-dot). */
    public static fA B(int width, byte style) { return new fA(width, style); }

    /** Style code. */
    public byte B() { return style; }

}
