/*
 * Reads transform sets from an Elnero archive during discovery. read uses TransformSetImporter to
 * parse the sets, marks each one as not custom, and logs the repository's sets next to the sets it
 * read. apply and getNewAndMerged pass the work to a shared TransformSetDiscoveryProvider.
 */
package com.dalnono.elnero.transform.manager.imex.sets;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.discover.MtzDiscoveryProvider;
import com.dalnono.elnero.discovery.DiscoveryContext;
import com.dalnono.elnero.discovery.DiscoveryProvider;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;

import java.io.IOException;
import java.util.List;

public class TransformSetMtzDiscoveryProvider extends MtzDiscoveryProvider<TransformSetsDiscoveryItems> implements DiscoveryProvider<TransformSetsDiscoveryItems> {

    TransformSetDiscoveryProvider delegate = new TransformSetDiscoveryProvider();

    @Override
    public TransformSetsDiscoveryItems read(DiscoveryContext ctx, ElneroArchiveReader reader) throws IOException {
        TransformSetImporter importer = new TransformSetImporter();
        List<TransformSet> sets = importer.readSets(reader);

        for(TransformSet set : sets) {             //makes sure none of the sets are marked as new
            // The dirty flag is saved before setCustom. If that call changes the flag, a set that
            // was clean beforehand is marked clean again, while a set that was already dirty stays
            // dirty.
            boolean dirty = set.isDirty();
            set.setCustom(false);
            if(!dirty) set.markClean();
        }

        // Logs the current repository contents and the archive contents one after the other, in
        // the same way as the JSON provider.
        delegate.printSets(ctx,"sets before",TransformSetRepository.getDefault().allSets());
        delegate.printSets(ctx,"sets read",sets);
        // Items are created untrimmed, and this provider is their owner for the later apply and
        // merge calls.
        return new TransformSetsDiscoveryItems(this,sets,ctx,false);
    }

    @Override
    public void apply(TransformSetsDiscoveryItems sets) {
        delegate.apply(sets);
    }

    @Override
    public TransformSetsDiscoveryItems getNewAndMerged(TransformSetsDiscoveryItems items) {
        return delegate.getNewAndMerged(items);
    }
}
