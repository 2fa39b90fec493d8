/*
 * Converts layout points and link paths to and from the string-keyed maps that Pandora artifacts
 * are stored as. A point becomes a map with integer "x" and "y" entries. A path becomes a map
 * whose "path" entry is an array of such point maps. The create methods build these maps for
 * writing, and the get methods read them back; setPoint and getPoint are the single encoding for
 * one point that both directions share.
 */
package com.dalnono.graph.store.pandora.layout;

import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.velnoren.pandora.Artifact;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LayoutArtifactUtils
{
    public static Map<String, Object> createCenterMap(Point center)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null center gives an empty map, which getPoint later reads back as null.
        if(center != null)
            setPoint(map, center);
        return map;
    }
    
    public static Map<String, Object> createPathMap(List<Point> path)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        // A null or empty path stores no "path" key, so getPath returns null for it rather than an
        // empty list.
        if(path != null && !path.isEmpty())
        {
            Map[] pathArr = new Map[path.size()];
            int i = 0;
            for(Point point : path)
            {
                Map<String, Object> pointMap = new HashMap<String, Object>(2);
                setPoint(pointMap, point);
                pathArr[i] = pointMap;
                i++;
            }
            map.put(LayoutMapKey.PATH, pathArr);
        }
        return map;
    }
    
    public static Point getCenter(Artifact entityArtifact)
    {
        return getPoint(entityArtifact);
    }
    
    public static List<Point> getPath(Artifact linkArtifact) throws GraphStoreException
    {
        List<Point> elements = null;
        
        Object pathObj = linkArtifact.get(LayoutMapKey.PATH);
        Map[] array = (Map[])pathObj;
        
        // For example, a stored two-point path reads back as a two-element list. Any point map
        // that lacks x or y stops the whole read with an exception instead of giving a partial
        // path.
        if(array != null && array.length > 0)
        {
            elements = new ArrayList<Point>(array.length);
            for(Map pointMap : array)
            {
                Point point = getPoint(pointMap);
                if(point == null)
                    throw new GraphStoreException("Path may not contain null point");
                
                elements.add(point);
            }
        }
        
        return elements;
    }
    
    public static Point getPoint(Map pointMap)
    {
        Integer x = (Integer)pointMap.get(LayoutMapKey.X);
        Integer y = (Integer)pointMap.get(LayoutMapKey.Y);
        // Both coordinates must be present: a map holding only x gives null. Each value is cast to
        // Integer, matching the boxed ints that setPoint stores.
        if(x != null && y != null)
        {
            return new Point(x, y);
        }
        return null;
    }

    public static void setPoint(Map<String, Object> map, Point point)
    {
        map.put(LayoutMapKey.X, point.x);
        map.put(LayoutMapKey.Y, point.y);
    }
}
