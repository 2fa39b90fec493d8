package com.velnoren.pandora.lucene;

import com.velnoren.pandora.Artifact;
import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;
import com.velnoren.pandora.PandoraStore;
import com.velnoren.pandora.lucene.serialize.IndexSerializer;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores documents inside a {@link LuceneConnection}
 */
class LuceneStore implements PandoraStore {

	/**
	 * Artifact keys are looked up and deleted by exact match on this long value, so each stored
	 * document should carry a distinct key.
	 */
	private final LuceneConnection _connection;
	/**
	 * Highest key handed out so far in auto key mode; -1 means not yet read from the index, and an
	 * empty store also yields -1, so the next key is 0.
	 */
	private long _lastKey = -1;

	private static final Logger LOG = LoggerFactory.getLogger(LuceneStore.class);

	// Store modes
	private boolean _autoCommit = true;
	/**
	 * In manual key mode only the overloads taking an explicit key work; the auto key overloads
	 * throw from checkAutoKeyMode before anything is written.
	 */
	private boolean _autoKey = true;

	// Store caches variables
	private LuceneSearcher _searcher;

	/**
	 * Constructor.
	 * Created {@link LuceneStore} object, sharing the provided {@link LuceneConnection}. Both auto commit and auto
	 * key modes will be enabled.
	 *
	 * @param connection LuceneConnection to use.
	 */
	public LuceneStore(LuceneConnection connection) {
		this(connection, true, true);
	}

	/**
	 * Constructor.
	 * Created {@link LuceneStore} object, sharing the provided {@link LuceneConnection} and with the specified commit
	 * and key modes.
	 *
	 * @param connection LuceneConnection to use.
	 * @param autoCommit auto commit mode.
	 * @param autoKey auto key mode.
	 */
	public LuceneStore(LuceneConnection connection, boolean autoCommit, boolean autoKey){
		_connection = connection;
		_autoCommit = autoCommit;
		_autoKey = autoKey;

		LOG.info("Created PandoraStore with auto commit {}, and auto key {}",_autoCommit, _autoKey);
	}

	/**
	 * Returns a {@link LuceneSearcher} object used to search the store. The searcher is created on first use
	 * and cached afterwards.
	 *
	 * @return LuceneSearcher.
	 * @throws PandoraException in case of error.
	 */
	private LuceneSearcher getSearcher() throws PandoraException{
		if( _searcher == null ){
			// The searcher is created with auto refresh on, so lookups such as exists and
			// getArtifact are meant to see documents added through this store.
			_searcher = new LuceneSearcher(_connection, true);
		}
		return _searcher;
	}

	@Override
	public long checkAdd(Map<String, Object> metaData) throws PandoraException {
		LOG.debug("Checking if data is valid for adding: {}", metaData);
		// A check call still computes the key it would assign but never reserves it, so a later
		// add may return the same value.
		long key = addImpl(metaData, null, true);
		LOG.debug("Data is valid for adding with key: {}", key);
		return key;
	}

	@Override
	public long add(Map<String, Object> metaData) throws PandoraException {
		LOG.debug("Adding data : {}", metaData);
		long key = addImpl(metaData, null, false);
		LOG.debug("Data added with key: {}", key);
		return key;
	}

	@Override
	public long checkAdd(Map<String, Object> metaData, Date birthDate) throws PandoraException {
		LOG.debug("Checking if data with birthdate {} is valid for adding: {}", birthDate, metaData);
		long key = addImpl(metaData,birthDate, true);
		LOG.debug("Data is valid for adding with key: {}", key);
		return key;
	}

	@Override
	public long add(Map<String, Object> metaData, Date birthDate) throws PandoraException {
		LOG.debug("Adding data with birthdate {}: {}", birthDate, metaData);
		long key = addImpl(metaData,birthDate, false);
		LOG.debug("Data added with key {} and with birthdate {}",key, birthDate);
		return key;
	}

	@Override
	public void checkAdd(long key, Map<String, Object> metaData) throws PandoraException {
		LOG.debug("Checking if data with supplied key {} is valid for adding: {}", key, metaData);
		addImpl(key, metaData, null, true);
		LOG.debug("Data is valid for adding with supplied key {} ", key);
	}

	@Override
	public void add(long key, Map<String, Object> metaData) throws PandoraException{
		LOG.debug("Adding data with supplied key {} : {}", key, metaData);
		addImpl(key, metaData, null, false);
		LOG.debug("Data added with supplied key {} ", key);
	}

	@Override
	public void checkAdd(long key, Map<String, Object> metaData, Date birthDate) throws PandoraException {
		LOG.debug("Checking if data with supplied key {} and birthDate {} is valid for adding: {}", key, birthDate, metaData);
		addImpl(key,metaData, birthDate, true);
		LOG.debug("Data is valid for adding with supplied key: {} and birthDate {}", key, birthDate);
	}


	@Override
	public void add(long key, Map<String, Object> metaData, Date birthDate) throws PandoraException {
		LOG.debug("Adding data with supplied key {} and birthDate {}: {}", key, birthDate, metaData);
		addImpl(key,metaData, birthDate, false);
		LOG.debug("Data added with supplied key: {} and birthDate {}", key, birthDate);
	}

	/*
	 * Replace
	 */

	@Override
	public void checkReplace(long key, Map<String, Object> metaData) throws PandoraException{
		LOG.debug("Checking if data is valid to replace key {} : {}",key, metaData);
		replaceImpl(key,metaData,true);
		LOG.debug("Data is valid to replace key: {}", key);
	}

	@Override
	public void replace(long key, Map<String, Object> metaData) throws PandoraException{
		LOG.debug("Replacing data for key {} : {}",key, metaData);
		replaceImpl(key,metaData, false);
		LOG.debug("Data replaced for key: {}", key);
	}

	/*
	 * Update
	 */

	@Override
	public void checkUpdate(long key, Map<String, Object> metaData) throws PandoraException {
		LOG.debug("Checking if data is valid to update key {} : {}",key, metaData);
		updateImpl(key,metaData,true);
		LOG.debug("Data is valid to update key: {}", key);
	}

	@Override
	public void update(long key, Map<String, Object> metaData) throws PandoraException{
		LOG.debug("Updating data for key {} : {}",key, metaData);
		updateImpl(key,metaData, false);
		LOG.debug("Data updated for key: {}", key);
	}

	/*
	 * Remove
	 */

	@Override
	public void checkRemove(long key) throws PandoraException {
		LOG.debug("Checking if artifact with key {} can be removed", key);
		removeImpl(key, true);
		LOG.debug("Artifact with key {} can be removed", key);
	}

	@Override
	public void remove(long key) throws PandoraException {
		LOG.debug("Removing artifact with key {}", key);
		removeImpl(key, false);
		LOG.debug("Artifact with key {} removed",key);
	}

	/*
	 * Query
	 */

	@Override
	public boolean exists(long key) throws PandoraException{
		try{
			LOG.debug("Checking if artifact with key {} exists", key);
			// The key is looked up through the same Contains filter that getKeyQuery uses for
			// deletion, so existence and removal agree on matching.
			return getSearcher().query().filterContains(PandoraConstants.KEY,key).count() > 0;
		}catch(PandoraException ex) {
			throw new PandoraException(
					String.format("Error checking existence of artifact with key %d. %s", key, ex.getMessage()),
					ex);
		}
	}

	@Override
	public Artifact getArtifact(long key) throws PandoraException {
		return getSearcher().getArtifact(key);
	}

	@Override
	public Artifact getArtifactSkeleton(long key) throws PandoraException {
		return getSearcher().getArtifactSkeleton(key);
	}

	/*
	 * Impl
	 */

	/**
	 * Add an artifact using the next automatically assigned key.
	 *
	 * @param metaData Meta data of the artifact.
	 * @param birthDate Birth date of the artifact, or null to use the current date.
	 * @param testOnly Boolean flag indicating if the operation should be tested only.
	 * @return Key assigned to the artifact.
	 * @throws PandoraException in case of error.
	 */
	private synchronized long addImpl(Map<String, Object> metaData, Date birthDate, boolean testOnly) throws PandoraException {
		try{
			// Create new key
			long key = getNextKey();

			// Create map containing complete data
			Map<String, Object> storeMap = createStoreMap(key,metaData,birthDate);

			// Create document
			IndexSerializer serializer = new IndexSerializer();
			// Serializing before any index change means a document that cannot be written fails in
			// both check and real mode, leaving the index untouched.
			Document doc = new Document();
			serializer.write(storeMap,doc);

			// Add document
			if(!testOnly){
				// The key is reserved before the document is added; if addDocument then fails the
				// key stays consumed, leaving a gap rather than a reused key.
				reserveKey(key);
				_connection.addDocument(doc);

				// Auto commit
				if(_autoCommit) {
					_connection.commit();
				}
			}

			return key;
		}catch(IOException ex){
			throw new PandoraException("Error adding artifact.", ex);
		}
	}

	/**
	 * Add an artifact using the supplied key.
	 *
	 * @param key Artifact key.
	 * @param metaData Meta data of the artifact.
	 * @param birthDate Birth date of the artifact, or null to use the current date.
	 * @param testOnly Boolean flag indicating if the operation should be tested only.
	 * @throws PandoraException in case of error.
	 */
	private synchronized void addImpl(long key, Map<String, Object> metaData, Date birthDate, boolean testOnly) throws PandoraException {
		try{
			// Create map containing complete data
			Map<String, Object> storeMap = createStoreMap(key,metaData,birthDate);

			// Create document
			IndexSerializer serializer = new IndexSerializer();
			Document doc = new Document();
			serializer.write(storeMap,doc);

			// Add document
			if(!testOnly) {
				// Duplicates of an existing key are not detected; in auto key mode a supplied key
				// above the last used one advances the counter used by getNextKey.
				if (_autoKey) {
					initKey();
				}
				_connection.addDocument(doc);
				if (_autoKey && key > _lastKey) {
					_lastKey = key;
				}

				// Auto commit
				if (_autoCommit) {
					_connection.commit();
				}
			}
		}catch(IOException ex){
			throw new PandoraException("Error adding artifact.", ex);
		}
	}

	/**
	 * Replace artifact with key with complete data.
	 *
	 * @param key Artifact key.
	 * @param metaData All meta data to be included in the updated artifact.
	 * @param testOnly Boolean flag indicating if the operation should be tested only.
	 */
	private synchronized void replaceImpl(long key, Map<String, Object> metaData, boolean testOnly) throws PandoraException{
		// Check if document exists
		Artifact artifact = getArtifactSkeleton(key);
		if( artifact == null ){
			throw new PandoraException( String.format("Cannot replace artifact with key %s because it does not exist",key));
		}

		// Add data with original key and birthdate
		Map<String, Object> storeMap = createStoreMap(key, metaData, artifact.getBirthDate());
		// The birth date of the old artifact is kept, while the index date becomes the current
		// time in createStoreMap.
		deleteAndPut(key, storeMap, testOnly);
	}

	/**
	 * Perform update of artifact. Update will only added/replace data matching the supplied key/value pairs
	 * in metaData.
	 *
	 * @param key Artifact key.
	 * @param metaData Partial data to add to the artifact.
	 * @param testOnly Boolean flag indicating if the operation should be tested only.
	 * @throws PandoraException in case of error.
	 */
	private synchronized void updateImpl(long key, Map<String, Object> metaData, boolean testOnly) throws PandoraException{
		// Check if document exists
		Artifact artifact = getArtifact(key);
		// Unlike replace, the full artifact is loaded because the new data is merged onto its
		// existing values rather than replacing them.
		if( artifact == null ){
			throw new PandoraException( String.format("Cannot update artifact with key %s because it does not exist",key));
		}

		// Update artifact
		artifact.putAll(metaData);

		// Add data with original key and birthdate
		Map<String, Object> storeMap = createStoreMap(key, artifact, artifact.getBirthDate());
		// The merged artifact is passed as the source map, so it must not hold the reserved keys
		// itself, or createStoreMap will reject the update.
		deleteAndPut(key, storeMap, testOnly);
	}

	private void deleteAndPut(long key, Map<String, Object> metaData, boolean testOnly) throws PandoraException{
		try {
			// Create document
			IndexSerializer serializer = new IndexSerializer();
			Document doc = new Document();
			serializer.write(metaData, doc);

			// Add document
			if (!testOnly) {
				// Remove old document
				try {
					// Delete runs before add so that only one document with this key remains; if
					// the add then fails the old document is already deleted and stays deleted at
					// the next commit.
					Query keyQuery = getKeyQuery(key);
					_connection.deleteDocuments(keyQuery);
				} catch (IOException ex) {
					throw new PandoraException(String.format("Error while trying to delete old artifact with key %d", key), ex);
				}

				// Add updated document
				try {
					_connection.addDocument(doc);
				} catch (IOException ex) {
					throw new PandoraException(String.format("Error while trying to replace artifact with key %d", key), ex);
				}

				if (_autoCommit) {
					_connection.commit();
				}
			}
		}catch(IOException ex){
			throw new PandoraException( String.format("Error replacing artifact for key %d. %s", key, ex.getMessage()), ex);
		}
	}
	/**
	 * Merge meta data into a map expected by the serializer to write internal properties.
	 * @param key Key to assign to put in the map.
	 * @param metaData Additional meta data to add to the map.
	 * @param birthDate Birth date to put in the map, or null to use the current date.
	 * @return Map containing meta data expected by the serializer.
	 * @throws PandoraException in case o error.
	 */
	private static Map<String, Object> createStoreMap(long key, Map<String, Object> metaData, Date birthDate) throws PandoraException{
		// Check meta data doesn't contain internal keys
		checkReservedProperty(metaData, PandoraConstants.KEY);
		checkReservedProperty(metaData, PandoraConstants.INDEX_DATE);
		checkReservedProperty(metaData, PandoraConstants.BIRTH_DATE);

		// Create map containing complete data
		Date currentDate = new Date();
		// Copying into a new map leaves the caller's map unchanged, and the reserved values are
		// written after the user data so they come last in iteration order.
		Map<String, Object> storeMap = new LinkedHashMap<>(metaData);
		storeMap.put(PandoraConstants.KEY,key);
		storeMap.put(PandoraConstants.INDEX_DATE,currentDate);
		// A null birth date falls back to the same instant as the index date, so both fields are
		// equal for such documents.
		storeMap.put(PandoraConstants.BIRTH_DATE,(birthDate != null) ? birthDate: currentDate);

		return storeMap;
	}

	/**
	 * Check if metaData contains the provided property. Throws an exception if so.
	 *
	 * @param metaData Mapping of data.
	 * @param property Property to check for.
	 * @throws PandoraException in case of error.
	 */
	private static void checkReservedProperty(Map<String, Object> metaData, String property) throws PandoraException {
		// The check is by exact key name only, so a differently cased name passes as ordinary
		// data.
		if (metaData.containsKey(property)) {
			throw new PandoraException(
					String.format("Data contains a key %s which is a reserved key name.", property));
		}
	}

	/**
	 * Removal implementation.
	 *
	 * @param key Key to remove
	 * @param testOnly Test only flag.
	 * @throws PandoraException in case of error.
	 */
	private synchronized void removeImpl(long key, boolean testOnly) throws PandoraException{
		try{
			// Building the query in check mode still validates the schema lookup without deleting
			// anything; deleting a key that is not present is not reported as an error.
			Query keyQuery = getKeyQuery(key);

			if( !testOnly ) {
				_connection.deleteDocuments(keyQuery);

				// Auto commit
				if (_autoCommit) {
					_connection.commit();
				}
			}
		}catch(IOException ex){
			throw new PandoraException(String.format("Error removing artifact with key %d.",key), ex);
		}
	}

	/**
	 * Get the query for getting the document with key.
	 *
	 * @param key Key of document.
	 * @return Query for the document.
	 * @throws PandoraException in case of error.
	 */
	private Query getKeyQuery( long key ) throws PandoraException{
		PandoraFilter filter = new PandoraFilter.Contains(PandoraConstants.KEY,key);
		// The schema is fetched with false each time, so the query follows whatever schema the
		// connection currently holds.
		return _connection.getSchema(false).getQueryHelper().createQuery(filter);
	}

	/**
	 * Using the key field metadata, find the last index key used in the store. If no value can be
	 * determined, a sanity check on the number of documents ensures the store is empty.
	 *
	 * @return Maximum index key.
	 * @throws PandoraException in case o error.
	 */
	private long findLastUsedKey() throws PandoraException {
		try {
			// Get field metadata and extract last key
			Long key = (Long)getSearcher().getMaximumValue(PandoraConstants.KEY);

			// No key found, the store is expected to be empty
			if (key == null) {
				// An empty store starts at -1 so that the first assigned key is 0.
				key = -1L;

				// Sanity check on number of records
				long count = getSearcher().query().count();
				// Documents without a readable maximum key mean the key field is missing or
				// unreadable; continuing would restart numbering at 0 and risk duplicate keys.
				if (count > 0) {
					throw new PandoraException(
							String.format(
									"Sanity check failed! Store has %d artifacts, but no key could be found. This should NEVER happen!",
									count));
				}
			}

			return key;
		}catch(PandoraException ex){
			throw new PandoraException(
					"Error while trying to find last used artifact key from the store.", ex);
		}
	}

	/**
	 * Initialize the internal last key field with the max document key contained in the store, if not
	 * already initialized.
	 *
	 * @throws PandoraException in case of error.
	 */
	private synchronized void initKey() throws PandoraException {
		// Find next index key
		if (_lastKey < 0) {
			// Lazy, so the index is only scanned when the first auto key is needed, and again
			// after a store that was empty at that time stays below 0.
			_lastKey = findLastUsedKey();
		}
	}

	/**
	 * Get the key that should be assigned to the next document added to the store. The key will be 1 more
	 * than the max document key contained in the store.
	 *
	 * @return Key to assign to the next document.
	 * @throws PandoraException in case of error.
	 */
	private synchronized long getNextKey() throws PandoraException {
		checkAutoKeyMode();
		initKey();
		// Only a read: the counter advances in reserveKey, so two calls without a reserve return
		// the same key.
		return _lastKey + 1;
	}

	/**
	* Reserve a particular key. After calling this method the key will be used and be the maximum key
	 * used by the store. If the key is not greater than the maximum stored key a
	 * {@link PandoraException} will be thrown.
	 *
	 * @throws PandoraException in case of error.
	 */
	private synchronized void reserveKey(long key) throws PandoraException {
		// Make sure auto key mode is enabled
		checkAutoKeyMode();
		initKey();

		// Strictly increasing keys keep auto assigned keys unique within this store; a key equal
		// to the last used one is rejected.
		if(key > _lastKey){
			_lastKey = key;
		}else{
			throw new PandoraException(String.format("Cannot reserve index key %s. Key must be greater than the last used key %s.", key, _lastKey));
		}
	}

	/**
	 * Check if the store is in manual key mode. Throws an exception if so.
	 *
	 * @throws PandoraException Thrown if store is in manual key mode.
	 */
	private void checkAutoKeyMode() throws PandoraException {
		if (!_autoKey) {
			throw new PandoraException("Store operation is not allowed in manual key mode!");
		}
	}
	/*
	 * Misc
	 */

	@Override
	public void commit() throws PandoraException {
		try {
			_connection.commit();
		}catch(IOException ex){
			throw new PandoraException("Error while trying to commit.",ex);
		}
	}

	@Override
	public boolean isAutoCommit() {
		return _autoCommit;
	}

	@Override
	public void setAutoCommit(boolean auto) {
		// Changing the mode does not commit pending changes; call commit to flush those made while
		// auto commit was off.
		_autoCommit = auto;

		LOG.info("Changed store to auto commit {}", _autoCommit);
	}

	@Override
	public boolean isAutoKeyMode() {
		return _autoKey;
	}
}
