// Stand-in for the transform server API library (v3 JSON protocol): an icon a server hands out, in one or more sizes.
package com.elnero.tx3.java.api.discovery;

import java.util.ArrayList;
import java.util.List;

public class IconDefinition {
    private String name;
    private String category = "";
    private List<IconDataDefinition> data = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public List<IconDataDefinition> getData() {
        return data;
    }
}
