// Stand-in for the graph library: GraphML serializer of node realizers (the realizer's graphics element).
package dalrarel.A.H.B.C;

import dalrarel.A.H.B.A.D;
import dalrarel.A.H.B.A.H;
import dalrarel.A.H.B.B.B;
import dalrarel.A.H.B.B.Z;
import dalrarel.A.H.B.B.e;
import dalrarel.A.J.BA;
import org.w3c.dom.Node;

public interface J {
    /** Local name of the realizer's element. */
    String getName();
    String getNamespaceURI();
    String getNamespacePrefix();
    /** The realizer class this serializer writes. */
    Class getRealizerClass();

    /** Reads the element's content into the realizer. */
    void parse(BA realizer, Node node, B context) throws Z;
    /** Writes the element's content for the realizer. */
    void write(BA realizer, H writer, D context) throws dalrarel.A.H.B.A.B;
    /** Writes the element's attributes for the realizer. */
    void writeAttributes(BA realizer, H writer, D context);
    boolean canHandle(BA realizer, D context);
    boolean canHandle(Node node, B context);
    /** A new realizer for the element being read. */
    BA createRealizerInstance(Node node, B context) throws e, Z;
}
