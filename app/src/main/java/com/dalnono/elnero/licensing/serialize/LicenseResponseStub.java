/*
 * Simple XML root of the license response; only the required EULA element is read, and everything
 * else is ignored.
 */
package com.dalnono.elnero.licensing.serialize;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ElneroLicenseResponse", strict = false)
public class LicenseResponseStub {

    @Element(name = "EULA")
    private EulaStub eula;

    public EulaStub getEula(){
        return eula;
    }
}
