// Stand-in for the graph library: edge layout (edge realizers are edge layouts too).
package dalrarel.A.G;

public interface P {
    void clearPoints();
}
