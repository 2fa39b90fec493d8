// Stand-in for the graph library: an animation (frames for t from 0 to 1).
package dalrarel.A.C;

public interface B {
    void initAnimation();
    void calcFrame(double t);
    void disposeAnimation();
    long preferredDuration();
}
