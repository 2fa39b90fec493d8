// Stand-in for the graph library: graph output handler (writes a 2D graph to a file).
package dalrarel.A.H;

import dalrarel.A.J.SA;
import java.io.IOException;

public abstract class G {
    /** Writes the graph to the file at the path. */
    public abstract void A(SA graph, String path) throws IOException;
}
