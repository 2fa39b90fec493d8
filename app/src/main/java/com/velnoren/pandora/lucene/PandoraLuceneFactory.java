/*
 * Builds Lucene-backed implementations of the generic Pandora connection, search, store and schema
 * interfaces. Connections come from static factories on LuceneConnection. The other methods take
 * any PandoraConnection but construct their object only after checking that it is a
 * LuceneConnection.
 */
package com.velnoren.pandora.lucene;

import com.velnoren.pandora.PandoraConnection;
import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraSchema;
import com.velnoren.pandora.PandoraSearch;
import com.velnoren.pandora.PandoraStore;

import java.io.File;

public class PandoraLuceneFactory {

	public PandoraConnection createInMemoryConnection() throws PandoraException {
		return LuceneConnection.createInMemoryConnection();
	}

	public PandoraConnection createFileConnection(File indexPath) throws PandoraException {
		return LuceneConnection.createFileConnection(indexPath);
	}

	public PandoraSearch createSearcher(PandoraConnection cn, boolean autoRefresh) {
		// A null connection also fails instanceof, so it gets this IllegalArgumentException
		// instead of a NullPointerException.
		if (!(cn instanceof LuceneConnection)) {
			throw new IllegalArgumentException("Connection must be of type LuceneConnection.");
		}

		return new LuceneSearcher((LuceneConnection)cn, autoRefresh);
	}

	public PandoraStore createStore(PandoraConnection cn, boolean autoCommit) {
		// Defaults to auto key mode, so the store assigns keys itself.
		return createStore(cn,autoCommit,true);
	}

	public PandoraStore createStore(PandoraConnection cn, boolean autoCommit, boolean autoKey) {
		if (!(cn instanceof LuceneConnection)) {
			throw new IllegalArgumentException("Connection must be of type LuceneConnection.");
		}

		return new LuceneStore((LuceneConnection)cn, autoCommit, autoKey);
	}

	public PandoraSchema createSchema(PandoraConnection cn, boolean autoRefresh) {
		if (!(cn instanceof LuceneConnection)) {
			throw new IllegalArgumentException("Connection must be of type LuceneConnection.");
		}

		return new LuceneSchema((LuceneConnection)cn, autoRefresh);
	}
}
