package com.dalnono.elnero.collab.session.xmpp;

import com.dalnono.elnero.collab.ui.PortInfo;
import com.dalnono.elnero.collab.ui.PortType;
import com.dalnono.elnero.util.ElneroUrl;

import java.net.URI;

/**
 * The default collaboration server: the host of the comms address in the server settings, reached
 * on the plain XMPP port or, as the alternate, by BOSH over HTTP.
 */
class DalnonoServer
{
    static String getServerName()
    {
        // Only the host part is used; an address without a host gives null.
        return URI.create(ElneroUrl.getCurrent().getCommsPublicFallback()).getHost();
    }

    static PortInfo getPortInfo(boolean alternate)
    {
        PortInfo portInfo = new PortInfo();
        // No ports are set, so the type defaults apply: 5222 normally, 5280 for the alternate.
        portInfo.setSelectedType(alternate ? PortType.HTTP : PortType.NORMAL);
        return portInfo;
    }
}
