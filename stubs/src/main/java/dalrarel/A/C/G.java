// Stand-in for the graph library: animation factory.
package dalrarel.A.C;

public final class G {
    private G() { }

    /** The animation with eased (slow-in, slow-out) timing. */
    public static B B(final B a) {
        return new B() {
            public void initAnimation() { a.initAnimation(); }
            public void calcFrame(double t) { a.calcFrame((1 - Math.cos(Math.PI * t)) / 2); }
            public void disposeAnimation() { a.disposeAnimation(); }
            public long preferredDuration() { return a.preferredDuration(); }
        };
    }
}
