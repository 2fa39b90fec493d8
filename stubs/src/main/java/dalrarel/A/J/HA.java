// Stand-in for the graph library: generic node realizer whose painting comes from a named configuration.
package dalrarel.A.J;

import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Map;

public class HA extends BA {
    private static final _P FACTORY = new _P();
    private String configuration;
    private Object userData;

    /** Paints a node. */
    public interface _L {
        void paint(BA realizer, Graphics2D g);
        void paintSloppy(BA realizer, Graphics2D g);
    }

    /** Paints a node's hot spots (resize handles). */
    public interface _S {
        void paintHotSpots(BA realizer, Graphics2D g);
    }

    /** Registry of node configurations (implementation maps by name). */
    public static class _P {
        private final Map<String, Map> configurations = new HashMap<>();

        /** A new, empty implementation map. */
        public Map A() { return new HashMap(); }

        /** Registers a configuration. */
        public void A(String name, Map implementations) { configurations.put(name, implementations); }

        Object lookup(String name, Class<?> part) {
            Map m = name == null ? null : configurations.get(name);
            return m == null ? null : m.get(part);
        }
    }

    public HA() { }

    public HA(String configuration) { this.configuration = configuration; }

    public HA(BA other) {
        super(other);
        if (other instanceof HA) { configuration = ((HA) other).configuration; userData = ((HA) other).userData; }
        for (int i = 0; i < other.labelCount(); i++) {
            gB l = new gB(other.getLabel(i).getText());
            l.setFont(other.getLabel(i).getFont());
            l.setTextColor(other.getLabel(i).getTextColor());
            addLabel(l);
        }
    }

    public static _P getFactory() { return FACTORY; }

    public BA createCopy(BA realizer) { return new HA(realizer); }

    public void setConfiguration(String c) { configuration = c; }
    public Object getUserData() { return userData; }
    public void setUserData(Object o) { userData = o; }

    /** The configuration's painter paints the node, its hot spots and its labels. */
    public void paint(Graphics2D g) {
        Object painter = FACTORY.lookup(configuration, _L.class);
        if (painter instanceof _L) ((_L) painter).paint(this, g);
        else super.paint(g);
    }

    protected void paintHotSpots(Graphics2D g) {
        Object hot = FACTORY.lookup(configuration, _S.class);
        if (hot instanceof _S) ((_S) hot).paintHotSpots(this, g);
    }

    public void paintSloppy(Graphics2D g) {
        Object painter = FACTORY.lookup(configuration, _L.class);
        if (painter instanceof _L) ((_L) painter).paintSloppy(this, g);
        else super.paintSloppy(g);
    }
}
