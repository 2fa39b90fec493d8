package com.dalnono.elnero.collab.ui;

import java.util.EnumMap;
import java.util.Map;

/**
 * The port of each connection type of one server and the type in use; ports not set are their
 * type's default, and AUTO is the type until another is chosen.
 */
public class PortInfo
{
    private final Map<PortType, Integer> _ports = new EnumMap<PortType, Integer>(PortType.class);
    private PortType _selectedType = PortType.AUTO;

    public int getPort(PortType type)
    {
        Integer port = _ports.get(type);
        // An unset type gives its default, so AUTO gives 0.
        return port != null ? port : type.getDefaultPort();
    }

    public void setPort(PortType type, int port)
    {
        _ports.put(type, port);
    }

    public PortType getSelectedType()
    {
        return _selectedType;
    }

    public void setSelectedType(PortType type)
    {
        _selectedType = type;
    }

    public int getSelectedPort()
    {
        // With AUTO selected this is 0 unless a port was set for AUTO.
        return getPort(_selectedType);
    }

    public boolean isAuto()
    {
        return _selectedType == PortType.AUTO;
    }

    public boolean isSsl()
    {
        return _selectedType == PortType.SSL;
    }

    public boolean isBind()
    {
        // Bind means BOSH, over HTTP or HTTPS.
        return _selectedType == PortType.HTTP || _selectedType == PortType.HTTPS;
    }

    public boolean isHttpsBind()
    {
        return _selectedType == PortType.HTTPS;
    }
}
