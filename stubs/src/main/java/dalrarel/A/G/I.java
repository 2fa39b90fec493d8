// Stand-in for the graph library: edge label layout.
package dalrarel.A.G;

public class I implements HA {
    private static final X MODEL = new X();
    double x, y, w, h;
    Object modelParameter = Byte.valueOf((byte) 0);

    public X getLabelModel() { return MODEL; }
    public Object getModelParameter() { return modelParameter; }
    public void setModelParameter(Object p) { modelParameter = p; }
    public dalrarel.A.I.K getBox() { return new dalrarel.A.I.K(x, y, w, h); }
}
