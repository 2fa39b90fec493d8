// Stand-in for the graph library: random numbers with shuffling and sampling helpers.
package dalrarel.A.D;

import java.util.Random;

public class J extends Random {
    public J() { }

    public J(long seed) { super(seed); }

    /** Shuffles the array in place. */
    public void A(Object[] items) {
        for (int i = items.length - 1; i > 0; i--) {
            int k = nextInt(i + 1);
            Object t = items[i]; items[i] = items[k]; items[k] = t;
        }
    }

    /** n flags of which k (at most n) are true, chosen at random. */
    public boolean[] A(int n, int k) {
        boolean[] r = new boolean[n];
        for (int set = 0; set < Math.min(n, k);) { int i = nextInt(n); if (!r[i]) { r[i] = true; set++; } }
        return r;
    }
}
