/*
 * Declares a store of artifacts addressed by long ids, each built from a map of named values.
 * Mutators add, replace, update and remove entries, readers test for and fetch artifacts, and
 * commit comes with an auto-commit flag.
 */
package com.velnoren.pandora;

import java.util.Date;
import java.util.Map;

public interface PandoraStore {



    public boolean isAutoKeyMode();

    /**
     * The add overloads without an id return a long, while those given an id return nothing; the
     * Date forms also take a creation date.
     */
    public long add(Map<String, Object> values) throws PandoraException;

    public long add(Map<String, Object> values, Date createDate) throws PandoraException;

    public void add(long id, Map<String, Object> values) throws PandoraException;

    public void add(long id, Map<String, Object> values, Date createDate) throws PandoraException;

    public void replace(long id, Map<String, Object> values) throws PandoraException;

    public void update(long id, Map<String, Object> values) throws PandoraException;

    public void remove(long id) throws PandoraException;

    public boolean exists(long id) throws PandoraException;

    public Artifact getArtifact(long id) throws PandoraException;

    public Artifact getArtifactSkeleton(long id) throws PandoraException;


    /**
     * Each check method takes the same arguments as the mutator it is named after.
     */
    public long checkAdd(Map<String, Object> values) throws PandoraException;

    public long checkAdd(Map<String, Object> values, Date createDate) throws PandoraException;

    public void checkAdd(long id, Map<String, Object> values) throws PandoraException;

    public void checkAdd(long id, Map<String, Object> values, Date createDate) throws PandoraException;

    public void checkReplace(long id, Map<String, Object> values) throws PandoraException;

    public void checkUpdate(long id, Map<String, Object> values) throws PandoraException;

    public void checkRemove(long id) throws PandoraException;


    public void commit() throws PandoraException;

    public boolean isAutoCommit();

    public void setAutoCommit(boolean autoCommit);


}
