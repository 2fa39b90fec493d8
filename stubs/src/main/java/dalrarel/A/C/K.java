// Stand-in for the graph library: animation player (plays an animation on a Swing timer).
package dalrarel.A.C;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.Timer;

public class K {
    private final List<I> listeners = new CopyOnWriteArrayList<>();

    public K() { }

    public void A(I listener) { listeners.add(listener); }

    /** Plays the animation. */
    public void C(final B animation) {
        final long duration = Math.max(1, animation.preferredDuration());
        final long start = System.currentTimeMillis();
        animation.initAnimation();
        fire(J.BEGIN);
        final Timer timer = new Timer(20, null);
        timer.addActionListener(e -> {
            double t = Math.min(1.0, (System.currentTimeMillis() - start) / (double) duration);
            animation.calcFrame(t);
            fire(J.FRAME);
            if (t >= 1.0) {
                timer.stop();
                animation.disposeAnimation();
                fire(J.END);
            }
        });
        timer.start();
    }

    private void fire(int type) { J e = new J(this, type); for (I l : listeners) l.animationPerformed(e); }
}
