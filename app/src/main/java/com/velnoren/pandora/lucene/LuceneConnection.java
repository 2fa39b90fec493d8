/*
 * Wraps one Lucene IndexWriter, opened over either a file-system folder or a RAM directory,
 * together with a SearcherManager built from that same writer, so that refreshed searchers also
 * see changes that have not been committed. The write methods are synchronized and bump an
 * in-process version counter before delegating to the TrackingIndexWriter. LuceneSchema compares
 * that counter with its own copy to decide when to re-read field names. Searchers are obtained
 * through one of the acquire variants and must be handed back via release. close commits pending
 * changes, then closes the writer and finally the searcher manager.
 */
package com.velnoren.pandora.lucene;

import com.velnoren.pandora.PandoraConnection;
import com.velnoren.pandora.PandoraException;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TrackingIndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.RAMDirectory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles a Pandora connection to the index, including writing and searching operations.
 */
class LuceneConnection implements PandoraConnection {
    /**
     * Becomes true once init has built the writer and searcher manager; init does nothing while it
     * is true.
     */
    private boolean _init;
    private SearcherManager _searcherManager;
    /**
     * Tracking wrapper whose add, update and delete calls return a generation number, which the
     * write methods below pass back to their callers.
     */
    private TrackingIndexWriter _writer;
    /**
     * Null for in-memory connections; init and close use this to choose which log message to
     * write.
     */
    private final File _indexPath;
    private static final Logger LOG = LoggerFactory.getLogger(LuceneConnection.class);
    /**
     * Created lazily by getSchema and then reused for the life of the connection.
     */
    private LuceneSchema _schema;
    /**
     * Counts write calls rather than commits, so it moves as soon as a write is requested, whether
     * or not it has been committed or made visible to searchers.
     */
    private long _version = 0;

    /**
     * init runs immediately, so a connection that is returned always has a writer and a searcher
     * manager; otherwise the constructor throws.
     */
    private LuceneConnection(boolean inMemory, File indexPath) throws PandoraException {
        _init = false;
        _indexPath = indexPath;
        init(inMemory);
    }

    /**
     * Creates a connection to a persisted index in a folder on the file system.
     * The folder must exist; the index inside it is created if needed.
     *
     * @param indexPath Path to the folder containing the index.
     * @return The connection.
     * @throws PandoraException If the index could not be opened or created.
     */
    public static LuceneConnection createFileConnection(File indexPath) throws PandoraException {
        // A null path is reported as IllegalArgumentException rather than as PandoraException.
        if (indexPath == null) {
            throw new IllegalArgumentException("Could not open Pandora index. No index path specified.");
        }
        return new LuceneConnection(false, indexPath);
    }

    /**
     * Creates a connection to an in-memory index.
     * The index will be lost after the connection is closed.
     *
     * @return The connection.
     * @throws PandoraException If the in-memory index could not be created.
     */
    public static LuceneConnection createInMemoryConnection() throws PandoraException {
        return new LuceneConnection(true, null);
    }

    private void init(boolean inMemory) throws PandoraException {
        try {
            if (!_init) {
                IndexWriter writer;
                if (!inMemory) {
                    writer = createWriter(_indexPath);
                } else {
                    writer = createMemoryWriter();
                }

                _writer = new TrackingIndexWriter(writer);
                // Opening from the writer gives near-real-time searchers; true applies pending
                // deletes on each reopen, and the null factory yields plain IndexSearcher
                // instances.
                _searcherManager = new SearcherManager(writer, true, null);
                _init = true;

                LOG.debug("Running Pandora using Lucene {} with codec {}", PandoraConstants.getLuceneVersion(), PandoraConstants.getCodec().getName());
                if (_indexPath != null) {
                    LOG.info("Opened Pandora index at {}", _indexPath.getAbsolutePath());
                } else {
                    LOG.warn("Opened in-memory Pandora index. Index will not be persisted!");
                }
            }
        } catch (IOException ex) {
            throw new PandoraException(String.format("Failed to open Pandora index at %s.", _indexPath.getAbsolutePath()), ex);
        }
    }

    private static IndexWriter createMemoryWriter() throws IOException {
        return new IndexWriter(new RAMDirectory(), createConfig());
    }

    private static IndexWriter createWriter(File indexPath) throws IOException {
        // The folder has to exist already and be a directory; the IOException thrown otherwise is
        // turned into a PandoraException by init.
        if (indexPath.exists() && indexPath.isDirectory()) {
            Directory dir = FSDirectory.open(indexPath.toPath());
            return new IndexWriter(dir, createConfig());
        } else {
            throw new IOException(String.format("Failed to open Pandora index at %s. Folder does not exist.", indexPath.getAbsolutePath()));
        }
    }

    /**
     * CREATE_OR_APPEND opens an existing index or starts an empty one, and compound files pack
     * each segment into fewer files; both kinds of writer use this config with the shared analyzer
     * and codec.
     */
    private static IndexWriterConfig createConfig() {
        IndexWriterConfig writerConfig = new IndexWriterConfig(PandoraConstants.getTextAnalyzer());
        writerConfig.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
        writerConfig.setCodec(PandoraConstants.getCodec());
        writerConfig.setUseCompoundFile(true);
        return writerConfig;
    }

    synchronized long addDocument(Document doc) throws IOException {
        // The counter is bumped before the write, so a write that throws still counts as a change
        // and marks the schema dirty.
        _version++;
        return _writer.addDocument(doc);
    }

    synchronized long updateDocument(Term term, Document doc) throws IOException {
        _version++;
        return _writer.updateDocument(term, doc);
    }

    synchronized long deleteDocuments(Term term) throws IOException {
        _version++;
        return _writer.deleteDocuments(term);
    }

    synchronized long deleteDocuments(Query query) throws IOException {
        _version++;
        return _writer.deleteDocuments(query);
    }

    /**
     * LuceneSchema reads this to tell whether any write has happened since its last schema read.
     */
    long getVersion() {
        return _version;
    }

    /**
     * Persists changes to the directory but does not refresh searchers; the acquire variants
     * handle that.
     */
    void commit() throws IOException {
        _writer.getIndexWriter().commit();
    }

    /**
     * maybeRefreshBlocking waits for any refresh already running and then refreshes, so the
     * searcher reflects every write completed before this call.
     */
    IndexSearcher acquireWithForcedRefresh() throws IOException {
        _searcherManager.maybeRefreshBlocking();
        return _searcherManager.acquire();
    }

    /**
     * maybeRefresh returns at once if another thread is already refreshing, so the searcher can
     * lag behind recent writes.
     */
    IndexSearcher acquireWithRefresh() throws IOException {
        _searcherManager.maybeRefresh();
        return _searcherManager.acquire();
    }

    /**
     * No refresh at all; the current searcher may not show recent writes.
     */
    IndexSearcher acquire() throws IOException {
        return _searcherManager.acquire();
    }

    /**
     * Each searcher taken from an acquire method must be passed here exactly once.
     */
    void release(IndexSearcher searcher) throws PandoraException {
        try {
            _searcherManager.release(searcher);
        } catch (IOException ex) {
            throw new PandoraException("Failed to release searcher.", ex);
        }
    }

    @Override
    public void close() throws PandoraException {
        try {
            if (_writer != null) {
                // The commit sits inside try/finally so the writer is closed even when the commit
                // fails; the searcher manager is closed in the outer finally either way.
                try {
                    commit();
                } finally {
                    _writer.getIndexWriter().close();
                }
            }
        } catch (IOException ex) {
            throw new PandoraException("Failed to close Pandora index connection.", ex);
        } finally {
            try {
                if (_searcherManager != null) {
                    _searcherManager.close();
                }
            } catch (IOException ex) {
                // If the writer close already threw, this exception thrown from a finally block
                // replaces the earlier one.
                throw new PandoraException("Failed to close Pandora index connection.", ex);
            } finally {
                if (_indexPath != null) {
                    LOG.info("Closed Pandora index at {}", _indexPath.getAbsolutePath());
                } else {
                    LOG.warn("Closed in-memory arhive index");
                }
            }
        }
    }

    /**
     * The schema is built without auto refresh, so with refresh set it is re-read only when the
     * connection version differs from the one recorded at its last read.
     */
    LuceneSchema getSchema(boolean refresh) throws PandoraException {
        if (_schema == null) {
            _schema = new LuceneSchema(this, false);
        }
        if (refresh) {
            _schema.refresh();
        }
        return _schema;
    }
}
