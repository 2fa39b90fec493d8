// Stand-in for the graph library: general cursor.
package dalrarel.A.A;

public interface G {
    boolean ok();
    void next();
    Object current();
}
