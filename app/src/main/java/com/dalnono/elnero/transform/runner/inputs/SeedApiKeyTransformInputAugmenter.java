/*
 * Inspects the server's first seed URL and looks it up in the default seed repository, but returns
 * the given inputs unchanged on every path.
 */
package com.dalnono.elnero.transform.runner.inputs;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformSeedRepository;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.runner.api.TransformInputAugmenter;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.StringUtilities;

import java.util.List;

public class SeedApiKeyTransformInputAugmenter implements TransformInputAugmenter {
    
    @Override
    public DataSource addTransformInputs(TransformServerInfo server, TransformDefinition definition, DataSource inputs, List<PropertyDescriptor> newAdditions) {
        List<String> seedUrls = server.getSeedUrls();
        // Only the first seed URL is used; an empty list goes straight to the final return.
        if(!seedUrls.isEmpty()) {
            String url = StringUtilities.trim(seedUrls.get(0));
            // A null or whitespace-only URL returns early, so FastURL is never built from it.
            if(StringUtilities.isNullOrEmpty(url)) {
                return inputs;
            }
            
            FastURL fastUrl = new FastURL(url);

            // The seed is looked up, but the inputs are left unchanged either way
            if(TransformSeedRepository.getDefault().get(fastUrl) != null) {
            }
        }
        
        
        // newAdditions is left untouched on every path.
        return inputs;
    }
}
