/*
 * Mutable holder for one captured state of a shared graph: entity and link specs, transactions,
 * icons, layout and collection settings, plus the ID of the last transaction. Every part is a
 * plain string that this class neither parses nor validates, and any of them may be null.
 */
package com.dalnono.elnero.collab.graph;

public class GraphSnapshot {
    /**
     * Null when built with the no-argument or six-argument constructor, until setLastTransactionID
     * is called.
     */
    private String _lastTransactionID;
    private String _entitySpecs;
    private String _linkSpecs;
    private String _transactions;
    private String _icons;
    private String _layoutSettings;
    private String _collectionSettings;

    /**
     * Leaves every field null so that the setters can fill it in afterwards.
     */
    public GraphSnapshot() {
    }

    /**
     * The arguments start with icons, before entities and links, unlike the field order. The last
     * transaction ID stays null.
     */
    public GraphSnapshot(String icons, String entities, String links, String transactions, String layoutSettings, String collectionSettings) {
        this(null, icons, entities, links, transactions, layoutSettings, collectionSettings);
    }

    public GraphSnapshot(String id, String icons, String entities, String links, String transactions, String layoutSettings, String collectionSettings) {
        _lastTransactionID = id;
        _icons = icons;
        _entitySpecs = entities;
        _linkSpecs = links;
        _transactions = transactions;
        _layoutSettings = layoutSettings;
        _collectionSettings = collectionSettings;
    }

    public String getLastTransactionID() {
        return _lastTransactionID;
    }

    public String getEntitySpecs() {
        return _entitySpecs;
    }

    public String getLinkSpecs() {
        return _linkSpecs;
    }

    public String getTransactions() {
        return _transactions;
    }

    public String getIcons() {
        return _icons;
    }

    public String getLayoutSettings() {
        return _layoutSettings;
    }

    public void setLastTransactionID(String lastTransactionID) {
        _lastTransactionID = lastTransactionID;
    }

    public void setEntitySpecs(String entitySpecs) {
        _entitySpecs = entitySpecs;
    }

    public void setLinkSpecs(String linkSpecs) {
        _linkSpecs = linkSpecs;
    }

    public void setTransactions(String transactions) {
        _transactions = transactions;
    }

    public void setIcons(String icons) {
        _icons = icons;
    }

    public void setLayoutSettings(String layoutSettings) {
        _layoutSettings = layoutSettings;
    }

    public String getCollectionSettings() {
        return _collectionSettings;
    }

    public void setCollectionSettings(String _collectionSettings) {
        this._collectionSettings = _collectionSettings;
    }
}
