/*
 * Keeps four link-ID sets for one entity: incoming and outgoing links as seen in the model, and
 * the same two as seen in the view. Comparison methods tell whether the view matches the model in
 * each direction, set-difference methods return the links present on only one side, and the count
 * and has methods answer from set sizes. Getters hand out the live sets, so callers and the clear
 * methods all mutate the same state; equals and hashCode compare all four sets.
 */
package com.dalnono.elnero.graph.store.views.impl.structures;

import com.dalnono.elnero.core.LinkID;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class EntityLinks {

    /**
     * Model-side sets; each is compared against the view-side set with the same direction.
     */
    private final Set<LinkID> _incomingModel;
    private final Set<LinkID> _outgoingModel;
    private final Set<LinkID> _incomingView;
    private final Set<LinkID> _outgoingView;


    public EntityLinks() {
        _incomingModel = new HashSet<>();
        _outgoingModel = new HashSet<>();
        _incomingView = new HashSet<>();
        _outgoingView = new HashSet<>();
    }

    /**
     * Copies each of the four sets into a new HashSet, so later changes to the copy's sets do not
     * reach the original's sets; the LinkID objects themselves are shared.
     */
    public EntityLinks(EntityLinks links) {
        _incomingModel = new HashSet<>(links._incomingModel);
        _outgoingModel = new HashSet<>(links._outgoingModel);
        _incomingView = new HashSet<>(links._incomingView);
        _outgoingView = new HashSet<>(links._outgoingView);
    }

    /**
     * Rejects any null set but stores the given sets as they are, so the caller and this object
     * share them.
     */
    public EntityLinks(Set<LinkID> incomingModel, Set<LinkID> outgoingModel, Set<LinkID> incomingView, Set<LinkID> outgoingView) {
        if (incomingModel == null || outgoingModel == null || incomingView == null || outgoingView == null) {
            throw new IllegalArgumentException("Link sets may not be null");
        }
        this._incomingModel = incomingModel;
        this._outgoingModel = outgoingModel;
        this._incomingView = incomingView;
        this._outgoingView = outgoingView;
    }

    /**
     * Returns the live set, so adding to or removing from it changes this object; the other three
     * plain getters work the same way.
     */
    public Set<LinkID> getModelIncomingLinks() {
        return _incomingModel;
    }

    public Set<LinkID> getModelOutgoingLinks() {
        return _outgoingModel;
    }

    public Set<LinkID> getViewIncomingLinks() {
        return _incomingView;
    }

    public Set<LinkID> getViewOutgoingLinks() {
        return _outgoingView;
    }

    /**
     * Checks size first, then containment: model {a,b} against view {a,c} has equal sizes but the
     * model lacks c, so the result is true; equal sizes plus full containment means the sets are
     * identical.
     */
    public boolean isViewAndModelIncomingLinksDifferent() {
        return _incomingModel.size() != _incomingView.size() || !_incomingModel.containsAll(_incomingView);
    }

    public boolean isViewAndModelOutgoingLinksDifferent() {
        return _outgoingModel.size() != _outgoingView.size() || !_outgoingModel.containsAll(_outgoingView);
    }

    /**
     * True when either direction differs; a change on only one side is enough.
     */
    public boolean isViewAndModelLinksDifferent() {
        return isViewAndModelIncomingLinksDifferent() || isViewAndModelOutgoingLinksDifferent();
    }

    /**
     * Unions both directions, dropping duplicates, and wraps the result read-only; it is a
     * snapshot, so later changes to the link sets do not show in it.
     */
    public Set<LinkID> getModelLinks() {
        Set<LinkID> allLinks = new HashSet<>();
        allLinks.addAll(_incomingModel);
        allLinks.addAll(_outgoingModel);

        return Collections.unmodifiableSet(allLinks);
    }

    public Set<LinkID> getViewLinks() {
        Set<LinkID> allLinks = new HashSet<>();
        allLinks.addAll(_incomingView);
        allLinks.addAll(_outgoingView);
        return Collections.unmodifiableSet(allLinks);
    }

    /**
     * Returns a fresh, modifiable set of the incoming view links that have no matching incoming
     * model link.
     */
    public Set<LinkID> getViewOnlyIncoming() {
        Set<LinkID> links = new HashSet<>(_incomingView);
        links.removeAll(_incomingModel);
        return links;
    }

    public Set<LinkID> getViewOnlyOutgoing() {
        Set<LinkID> links = new HashSet<>(_outgoingView);
        links.removeAll(_outgoingModel);
        return links;
    }

    /**
     * Subtracts both model directions, so a link that is incoming in the view but outgoing in the
     * model is not returned here, although getViewOnlyIncoming would return it.
     */
    public Set<LinkID> getViewOnlyLinks() {
        Set<LinkID> links = new HashSet<>(_incomingView);
        links.addAll(_outgoingView);
        links.removeAll(_incomingModel);
        links.removeAll(_outgoingModel);
        return links;
    }

    public Set<LinkID> getModelOnlyIncoming() {
        Set<LinkID> links = new HashSet<>(_incomingModel);
        links.removeAll(_incomingView);
        return links;
    }

    public Set<LinkID> getModelOnlyOutgoing() {
        Set<LinkID> links = new HashSet<>(_outgoingModel);
        links.removeAll(_outgoingView);
        return links;
    }

    /**
     * Works the same way on the model side: model {a,b} with view {b} gives {a}.
     */
    public Set<LinkID> getModelOnlyLinks() {
        Set<LinkID> links = new HashSet<>(_incomingModel);
        links.addAll(_outgoingModel);
        links.removeAll(_incomingView);
        links.removeAll(_outgoingView);
        return links;
    }

    /**
     * Sums the two sizes, so a link ID present in both the incoming and outgoing model sets counts
     * twice, whereas getModelLinks holds it once.
     */
    public int getModelLinkCount() {
        return getModelIncomingCount() + getModelOutgoingCount();
    }

    public int getModelIncomingCount() {
        return _incomingModel.size();
    }

    public int getModelOutgoingCount() {
        return _outgoingModel.size();
    }

    public int getViewLinkCount() {
        return getViewIncomingCount() + getViewOutgoingCount();
    }

    public int getViewIncomingCount() {
        return _incomingView.size();
    }

    public int getViewOutgoingCount() {
        return _outgoingView.size();
    }

    public boolean hasViewLinks() {
        return hasViewIncomingLinks() || hasViewOutgoingLinks();
    }

    public boolean hasViewIncomingLinks() {
        return getViewIncomingCount() != 0;
    }

    public boolean hasViewOutgoingLinks() {
        return getViewOutgoingCount() != 0;
    }

    public boolean hasModelLinks() {
        return hasModelIncomingLinks() || hasModelOutgoingLinks();
    }

    public boolean hasModelIncomingLinks() {
        return getModelIncomingCount() != 0;
    }

    public boolean hasModelOutgoingLinks() {
        return getModelOutgoingCount() != 0;
    }

    /**
     * True when any of the four sets is non-empty; StandAloneCollectionRule treats false as a
     * link-free entity.
     */
    public boolean hasViewOrModelLinks() {
        return hasViewLinks() || hasModelLinks();
    }

    @Override
    public String toString() {
        return "EntityLinks{" + "_incomingModel=" + _incomingModel + ", _outgoingModel=" + _outgoingModel + ", _incomingView=" + _incomingView + ", _outgoingView=" + _outgoingView + '}';
    }

    /**
     * Empties all four sets in place; since the getters return live sets, references obtained
     * earlier become empty too.
     */
    public void clear() {
        clearView();
        clearModel();
    }

    public void clearModel() {
        _incomingModel.clear();
        _outgoingModel.clear();
    }

    public void clearView() {
        _incomingView.clear();
        _outgoingView.clear();
    }

    /**
     * Clears the incoming side of both model and view and leaves outgoing untouched; clearOutgoing
     * mirrors this.
     */
    public void clearIncoming() {
        _incomingModel.clear();
        _incomingView.clear();
    }

    public void clearOutgoing() {
        _outgoingModel.clear();
        _outgoingView.clear();
    }

    /**
     * Built from all four sets, consistent with equals, so mutating a set after the object is
     * placed in a hash collection changes its hash.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 37 * hash + Objects.hashCode(this._incomingModel);
        hash = 37 * hash + Objects.hashCode(this._outgoingModel);
        hash = 37 * hash + Objects.hashCode(this._incomingView);
        hash = 37 * hash + Objects.hashCode(this._outgoingView);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EntityLinks other = (EntityLinks) obj;
        if (!Objects.equals(this._incomingModel, other._incomingModel)) {
            return false;
        }
        if (!Objects.equals(this._outgoingModel, other._outgoingModel)) {
            return false;
        }
        if (!Objects.equals(this._incomingView, other._incomingView)) {
            return false;
        }
        if (!Objects.equals(this._outgoingView, other._outgoingView)) {
            return false;
        }
        return true;
    }
}
