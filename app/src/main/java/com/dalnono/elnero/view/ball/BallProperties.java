/*
 * Keeps each node's ball size and colour in two data slots of the node's graph, keyed
 * elnero.ball.size and elnero.node.color. Each slot is fetched by its key; when none is found, one
 * is made with º() and passed to A under that key. The setters do nothing when the node or its
 * graph is null, and in that case the getters return 0.0 or null.
 */
package com.dalnono.elnero.view.ball;

import java.awt.Color;

import dalrarel.A.A.D;
import dalrarel.A.A.I;
import dalrarel.A.A.K;
import dalrarel.A.A.Y;

public class BallProperties {
    public static final String BALL_NODE_SIZE = "elnero.ball.size";
    public static final String BALL_NODE_COLOR = "elnero.node.color";

    public static void setBallSize(Y node, double size) {
        I ballSizes;
        D graph;
        if (node != null && (graph = node.H()) != null && (ballSizes = BallProperties.getBallSizeProvider(graph)) != null) {
            ballSizes.setDouble(node, size);
        }
    }

    public static double getBallSize(Y node) {
        double size = 0.0;
        if (node != null) {
            I ballSizes;
            D graph = node.H();
            if (graph != null && (ballSizes = BallProperties.getBallSizeProvider(graph)) != null) {
                size = ballSizes.getDouble(node);
                // Stored sizes are clamped to the range 50 to 500, so 20 reads back as 50 and 800
                // as 500. A null node or graph yields 0.0, which lies outside that range.
                size = Math.max(size, 50.0);
                size = Math.min(size, 500.0);
            }
        }
        return size;
    }

    public static void setBallColor(Y node, Color color) {
        I ballColors;
        D graph;
        if (node != null && (graph = node.H()) != null && (ballColors = BallProperties.getBallColorProvider(graph)) != null) {
            ballColors.set(node, color);
        }
    }

    public static Color getBallColor(Y node) {
        Color color = null;
        if (node != null) {
            I ballColors;
            D graph = node.H();
            if (graph != null && (ballColors = BallProperties.getBallColorProvider(graph)) != null) {
                // The stored object is cast to Color, so any other type stored under this key
                // fails here with a ClassCastException.
                color = (Color)ballColors.get((Object)node);
            }
        }
        return color;
    }

    private static I getBallSizeProvider(D graph) {
        // These literal keys match the BALL_NODE_SIZE and BALL_NODE_COLOR constants.
        K dataProvider = graph.B("elnero.ball.size");
        if (dataProvider == null) {
            dataProvider = graph.º();
            graph.A("elnero.ball.size", dataProvider);
        }
        return (I)dataProvider;
    }

    private static I getBallColorProvider(D graph) {
        K dataProvider = graph.B("elnero.node.color");
        if (dataProvider == null) {
            dataProvider = graph.º();
            graph.A("elnero.node.color", dataProvider);
        }
        return (I)dataProvider;
    }
}
