/*
 * Supplies the messaging layer with proxies that talk to transforms over HTTP, one new V2HttpProxy
 * per requested transform name.
 */
package com.dalnono.elnero.transform.protocol.v2api.proxy;

import com.dalnono.elnero.transform.protocol.v2api.messaging.Proxy;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ProxyFactory;

public class HttpProxyFactory extends ProxyFactory {
    @Override
    public Proxy createProxy(String transformName) {
        return new V2HttpProxy(transformName);
    }
}
