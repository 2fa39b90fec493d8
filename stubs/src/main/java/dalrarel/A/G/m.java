// Stand-in for the graph library: node label layout.
package dalrarel.A.G;

public class m implements HA {
    private static final b MODEL = new b();
    double x, y, w, h;
    Object modelParameter = Byte.valueOf((byte) 0);

    public b getLabelModel() { return MODEL; }
    public Object getModelParameter() { return modelParameter; }
    public void setModelParameter(Object p) { modelParameter = p; }
    public dalrarel.A.I.K getBox() { return new dalrarel.A.I.K(x, y, w, h); }
}
