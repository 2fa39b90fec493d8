/*
 * One Seed element whose text content is a seed URL string; TransformServerInfoStub keeps these as
 * the entries of its Seeds list, and its accessors trim them.
 */
package com.dalnono.elnero.transform.repository.serializer;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Seed", strict = false)
public class TransformServerSeedStub {
    @Text(required = true)
    private String _seedUrl;
    
    public TransformServerSeedStub() {
    }
    
    public TransformServerSeedStub(final String seedUrl) {
        _seedUrl = seedUrl;
    }

    public String getSeedUrl() {
        return _seedUrl;
    }

    public void setSeedUrl(final String seedUrl) {
        _seedUrl = seedUrl;
    }
    
}
