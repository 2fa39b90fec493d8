/*
 * Gives each node a ball whose size grows with its edge count. getDefaultConfig registers
 * BallPainter and RoundHotSpotPainter once under a shared configuration name. updateSizeNode
 * computes the ball size, stores it per node in a graph-wide provider under BALL_NODE_SIZE, and
 * sizes the node so the ball and label fit. The notes and bookmark label methods, and both
 * painters, later read that stored size, so updateSizeNode must run before any of them need it.
 */
package com.dalnono.elnero.view.ball;

import com.dalnono.elnero.ui.graph.view2d.DetailedNodeRealizer;

import java.util.Map;

import dalrarel.A.A.D;
import dalrarel.A.A.I;
import dalrarel.A.A.K;
import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.HA;
import dalrarel.A.J.gB;

public class BallNodeRealizer extends DetailedNodeRealizer
{
    /**
     * Identity key for the per-graph provider of ball sizes; the painters look up the same key to
     * read sizes.
     */
    public static final Object BALL_NODE_SIZE = new Object();
    private static String _nodeRealizerConfig;

    protected BallNodeRealizer()
    {
    }

    protected String getDefaultConfig()
    {
        // Lazily registers the configuration once per class; later calls just return the cached
        // name.
        if (_nodeRealizerConfig == null)
        {
            _nodeRealizerConfig = "DefaultBallNodeRealizer";
            HA._P factory = HA.getFactory();
            Map implementations = factory.A();
            implementations.put(HA._L.class, new BallPainter());
            implementations.put(HA._S.class, new RoundHotSpotPainter());
            factory.A(_nodeRealizerConfig, implementations);
        }
        return _nodeRealizerConfig;
    }

    protected gB createLabel(BA nr)
    {
        gB l = nr.getLabel();
        l.setModel((byte) 4);
        return l;
    }

    @Override
    protected gB createNotesEditLabel(BA nr)
    {
        gB notesEditLabel = super.createNotesEditLabel(nr);
        notesEditLabel.setModel((byte) 0);
        notesEditLabel.setPosition((byte) 105);
        return notesEditLabel;
    }
    
    public void updateSizeNode(BA nr)
    {
        Y node = nr.getNode();
        int numEdges = 0;
        if (node != null)
        {
            // Any option value other than EDGES_OUT or EDGES_ALL takes the same branch as
            // EDGES_IN; a null node keeps the count at 0.
            switch (BallViewOptions.getEdgesUsedForSize())
            {
                case BallViewOptions.EDGES_OUT:
                    numEdges = node.C();
                    break;
                case BallViewOptions.EDGES_ALL:
                    numEdges = node.N();
                    break;
                default:
                    numEdges = node.O();
                    break;
            }
        }
        
        double size = (double)numEdges+1;       
        // Base-1.7 log of count+1 keeps big hubs from dwarfing other nodes: 0 edges gives size 1,
        // log 0, ball 40; 6 edges gives log(7)/log(1.7) ≈ 3.67, ball ≈ 187.
        double log = Math.log(size) / Math.log(1.7);
        double ballSize = (1+log) * 40d;
        setBallSize(node, ballSize);

        gB l = nr.getLabel();
        // Font scales with the ball, e.g. a 40 ball gives an 8.9pt label.
        l.setFont(l.getFont().deriveFont((float)(ballSize/4.5d)));
        l.calculateSize();
        double labelWidth = l.getWidth();
        double labelHeight = l.getHeight();

        double minWidth = ballSize;
        double minHeight = ballSize;
        double width = Math.max(minWidth, labelWidth);
        double height = Math.max(minHeight, labelHeight);

        // Centers the label in the node: if the label is wider than the ball, the node takes the
        // label width and the x offset is 0.
        l.setFreeOffset((width-labelWidth)/2, (height-labelHeight)/2);
        nr.setSize(width, height);
    }
    
    protected void updateSizeNotes(BA nr) {
        Y node = nr.getNode();
        double nodeWidth = nr.getWidth();
        
        gB l = nr.getLabel(1);
        
        // Compensate for the ball size
        double ballSize = getBallSize(node);
        // Places the notes label near the ball's right edge: node width 100 and ball 40 give 50 +
        // 20 - 10 = 60. The ball size is 0 if the node or its graph is null.
        double offX = nodeWidth / 2d + ballSize / 2d - 10d;
        
        l.setFreeOffset(offX, 1d);
    }
    
    protected void updateSizeBookmark(BA nr) {
        Y node = nr.getNode();
        
        double nodeWidth = nr.getWidth();
        gB l = nr.getLabel(2);

        // Compensate for the ball size
        double ballSize = getBallSize(node);
        // Same as the notes offset but a further 14 to the left, so with width 100 and ball 40 the
        // offset is 46.
        double offX = nodeWidth / 2d + ballSize / 2d - 14d - 10d;

        l.setFreeOffset(offX, 0d);
    }
    
    private void setBallSize(Y node, double size){
        if(node != null){
            D graph = node.H();
            if(graph != null){
                I sizes = getBallSizeProvider(graph);
                sizes.setDouble(node, size);
            }
        }
    }
    
    private double getBallSize(Y node){
        double ballSize = 0;
        if (node != null) {
            D graph = node.H();
            if (graph != null) {
                I sizes = getBallSizeProvider(graph);
                ballSize = sizes.getDouble(node);
            }
        }
        return ballSize;
    }

    /**
     * Creates and registers the provider on first use so later calls on the same graph reuse it;
     * whatever is stored under the key must be an I.
     */
    private I getBallSizeProvider(D graph) {
        K provider = graph.G(BALL_NODE_SIZE);
        if (provider == null) {
            provider = graph.Õ();
            graph.A(BALL_NODE_SIZE, provider);
        }
        return (I) provider;
    }
}
