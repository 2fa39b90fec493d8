/*
 * Runs one or more transforms on a set of nodes, optionally on a given server. The convenience
 * overloads all end in the abstract three-argument runTransforms and pass null for any server or
 * nodes they omit. Each instance also holds a load balance strategy, created lazily, that picks a
 * server for a definition. The default strategy chooses at random among the servers the registry
 * returns for the definition's name. getDefault returns a Lookup-registered manager or a fallback
 * that throws on every run.
 */
package com.dalnono.elnero.transform.runner;

import com.dalnono.elnero.graph.ElneroGraph;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.descriptor.TransformServerRegistry;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import org.openide.nodes.Node;
import org.openide.util.Lookup;

public abstract class TransformRunManager
{
    /**
     * Null until the first getLoadBalanceStrategy call or a setter call; setting null makes the
     * next get build a fresh default.
     */
    private LoadBalanceStrategy _loadBalancer;
    
    
    /**
     * Run the specified transform with the specified server.
     * @param definition The transform definition.
     * @param serverInfo The optional transform server.
     * @param nodes The nodes.
     */
    public void runTransform(TransformDefinition definition, TransformServerInfo serverInfo, Node[] nodes)
    {
        Collection<TransformDefinition> definitions = Collections.singleton(definition);
        runTransforms(definitions, serverInfo, nodes);
    }
    
    /**
     * Run the transforms on the specified server.
     * @param transformDefinitions The transform definitions to run.
     * @param serverInfo The optional transform server.
     * @param nodes The nodes.
     */
    public abstract void runTransforms(Collection<? extends TransformDefinition> transformDefinitions, TransformServerInfo serverInfo, Node[] nodes);
    
    public void runTransforms(Collection<? extends TransformDefinition> transformDefinitions, Node[] nodes)
    {
        runTransforms(transformDefinitions, null, nodes);
    }
    
    public void runTransform(TransformDefinition transformDefinition)
    {
        runTransform(transformDefinition, null, null);
    }
    
    public void runTransforms(Collection<TransformDefinition> transformDefinitions)
    {
        // Goes through the two-argument overload with null nodes, which adds a null server, so
        // both end up null.
        runTransforms(transformDefinitions, null);
    }
    
    public static TransformRunManager getDefault()
    {
        Lookup l = Lookup.getDefault();
        TransformRunManager m = l.lookup(TransformRunManager.class);
        if(m == null)
            m = new TrivialTransformRunManager();
        return m;
    }

    public LoadBalanceStrategy getLoadBalanceStrategy()
    {
        // createLoadBalancer runs only while no strategy is held, so subclasses override it to
        // change the default without affecting a strategy set explicitly.
        if(_loadBalancer == null)
            _loadBalancer = createLoadBalancer();
        
        return _loadBalancer;
    }

    protected LoadBalanceStrategy createLoadBalancer()
    {
        return new DefaultLoadBalancer();
    }
    
    public void setLoadBalanceStrategy(LoadBalanceStrategy loadBalancer)
    {
        _loadBalancer = loadBalancer;
    }
    
    public static interface LoadBalanceStrategy
    {
        TransformServerInfo selectServer(TransformDefinition definition, ElneroGraph inputGraph);
    }
    
    private static class DefaultLoadBalancer implements LoadBalanceStrategy
    {
        private Random _random;

        public DefaultLoadBalancer()
        {
            _random = new Random();
        }
        
        @Override
        public TransformServerInfo selectServer(TransformDefinition definition, ElneroGraph inputGraph)
        {
            Set<TransformServerInfo> serverInfos = TransformServerRegistry.getDefault().findServers(definition.getName(), true);

            TransformServerInfo choice = null;
            // With no servers the result is null, and callers must cope with having no server to
            // run on.
            if(serverInfos.size() == 0)
            {
                choice = null;
            }
            else if(serverInfos.size() == 1)
            {
                choice = serverInfos.iterator().next();
            }
            else
            {
                // With three servers, nextInt(3) gives 0, 1 or 2 with equal chance; the pick
                // follows the set's iteration order, so it is random only among whatever order
                // that set uses.
                int i = _random.nextInt(serverInfos.size());
                choice = getByIndex(serverInfos, i);
            }
            return choice;
        }
        
        private static TransformServerInfo getByIndex(Collection<TransformServerInfo> c, int i)
        {
            TransformServerInfo tsi = null;
            Iterator<TransformServerInfo> iter = c.iterator();
            // The loop calls next i + 1 times, so i = 2 returns the third element; i stays below
            // the size because nextInt is bounded by it.
            for(int j = 0; j <= i; j++)
                tsi = iter.next();
            return tsi;
        }
    }
    
    private static class TrivialTransformRunManager extends TransformRunManager
    {
        @Override
        public void runTransforms(Collection<? extends TransformDefinition> transformDefinitions, TransformServerInfo serverInfo, Node[] nodes)
        {
            // Every overload reaches this method, so any run fails until a real manager is
            // registered.
            throw new UnsupportedOperationException("No TransformRunManager has been registered");
        }
    }
}
