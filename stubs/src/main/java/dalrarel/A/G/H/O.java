// Stand-in for the graph library: layer sequencer settings.
package dalrarel.A.G.H;

public class O {
    int maximalDuration;
    boolean transpositionEnabled, groupTransposition;

    public void E(int millis) { maximalDuration = millis; }
    public void L(boolean b) { transpositionEnabled = b; }
    public void M(boolean b) { groupTransposition = b; }
}
