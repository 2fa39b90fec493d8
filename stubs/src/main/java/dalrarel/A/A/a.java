// Stand-in for the graph library: general list.
package dalrarel.A.A;

import java.util.ArrayList;

public class a extends ArrayList<Object> {
}
