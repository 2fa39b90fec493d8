// Stand-in for the graph library: node layout (bounds of a node; node realizers are node layouts too).
package dalrarel.A.G;

public interface s {
    double getX();
    double getY();
    double getWidth();
    double getHeight();
    void setLocation(double x, double y);
    void setSize(double w, double h);
}
