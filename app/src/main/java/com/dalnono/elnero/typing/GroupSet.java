/*
 * Stores groups in a HashMap keyed by group name, so lookup, removal and contains all go by name,
 * and iteration order is not fixed.
 */
package com.dalnono.elnero.typing;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GroupSet implements GroupCollection {
    private Map<String, Group> _groups;

    public GroupSet() {
        _groups = new HashMap<>();
    }

    @Override
    public void add(Group group) {
        // A group whose name is already present replaces the earlier one instead of being
        // rejected.
        _groups.put(group.getName(), group);
    }

    @Override
    public void remove(Group group) {
        _groups.remove(group.getName());
    }

    @Override
    public Iterator<Group> iterator() {
        return _groups.values().iterator();
    }

    @Override
    public Group get(String groupName) {
        return _groups.get(groupName);
    }

    @Override
    public boolean contains(String groupName) {
        return _groups.containsKey(groupName);
    }
}
