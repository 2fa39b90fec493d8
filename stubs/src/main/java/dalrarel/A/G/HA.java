// Stand-in for the graph library: label layout (node or edge label geometry with its model parameter).
package dalrarel.A.G;

public interface HA {
    Object getModelParameter();
}
