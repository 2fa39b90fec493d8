/*
 * Turns machine script text into a MachineCompilation. build runs the text as a restricted Groovy
 * script whose calls drive a MachineBuilder, giving a Machine tree. compile then compiles its main
 * function into a node graph and wraps it between two MainConnector nodes. It then links each
 * Connector's parents straight to its children, drops the Connector, and sets parent counts. Any
 * failure surfaces as CompilationException.
 */
package com.dalnono.elnero.automation.language;

import com.dalnono.elnero.automation.Compilation;
import com.dalnono.elnero.automation.Compilation.AbstractNode;
import com.dalnono.elnero.automation.Compilation.Connector;
import com.dalnono.elnero.automation.Compilation.Node;
import com.dalnono.elnero.automation.CompilationException;
import com.dalnono.elnero.automation.MachineCompilation;
import com.dalnono.elnero.automation.MachineCompiler;
import com.dalnono.elnero.automation.MachineCompilerOptions;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.codehaus.groovy.ast.stmt.BlockStatement;
import org.codehaus.groovy.ast.stmt.EmptyStatement;
import org.codehaus.groovy.ast.stmt.ExpressionStatement;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.ParserPluginFactory;
import org.codehaus.groovy.control.customizers.SecureASTCustomizer;
import org.openide.util.Lookup;

public class DefaultMachineCompiler extends MachineCompiler
{
    @Override
    public MachineCompilation compile(String code, MachineCompilerOptions options) throws CompilationException
    {
        if(code == null)
            throw new CompilationException("No code to compile.");
        
        Machine parsedMachine = build(code, options);
        return compile(parsedMachine);
    }
    
    private Machine build(String machineScript, MachineCompilerOptions options) throws CompilationException
    {
        try
        {
            // A new builder is made per call, so statement names resolve against the registry
            // these options create.
            MachineBuilder builder = new MachineBuilder(options.createActionRegistry());
            
            CompilerConfiguration compilerConfiguration = new CompilerConfiguration();
            // The Groovy 2 parser of the machine language reports a syntax error at its line and
            // column; the newer default parser reports it at the enclosing block.
            compilerConfiguration.setPluginFactory(ParserPluginFactory.antlr2());
            SecureASTCustomizer scc = createSecureCustomizer();
            compilerConfiguration.addCompilationCustomizers(scc);
            ClassLoader cl = Lookup.getDefault().lookup(ClassLoader.class);
            
            Binding b = new Binding();
            // getMachineScript's wrapper calls builder.automaton, so this variable name and that
            // wrapper must match.
            b.setVariable("builder", builder);
            
            GroovyShell shell = new GroovyShell(cl, b, compilerConfiguration);
                
            String s = getMachineScript(machineScript);

            // The script's return value is ignored; the result is read from the builder.
            shell.evaluate(s);
            
            return builder.getMachine();
        }
        catch (Exception ex)
        {
            throw new CompilationException(ex);
        }
    }
    
    /**
     * The newline before the closing brace keeps a final line comment in the user code from
     * commenting that brace out.
     */
    private static String getMachineScript(String code)
    {
        // The opening brace shares the first line with the code, so Groovy's error line numbers
        // are the lines of the machine script.
        String s = "builder.automaton {" +
                    code + "\n" +
                    "}";
        return s;
    }
    
    private MachineCompilation compile(Machine machine) throws CompilationException
    {
        // A null machine means the script had no machine block; a null main means no start or
        // onTimer block inside it.
        final String NO_START = "No 'start' method was found in machine.";
        
        MainConnector machineInput = new MainConnector();
        MainConnector machineOutput = new MainConnector();
        
        if(machine == null)
            throw new CompilationException(NO_START);
        
        Function main = machine.getMain();
        
        if(main == null)
            throw new CompilationException(NO_START);
        
        // As a SequentialStructure, main yields a Connector input, its statements in order, then a
        // Connector output.
        Compilation c = main.compile();
        
        // Links main's output to the exit node and the entry node to main's old input, then makes
        // them the compilation's ends. The old input must be read before setInput replaces it.
        c.addChild(machineInput);
        c.addChild(machineOutput);
        c.getOutput().addChild(machineOutput);
        machineInput.addChild(c.getInput());
        c.setInput(machineInput);
        c.setOutput(machineOutput);
        
        // Dissolving first keeps connectors out of the counts. Otherwise a statement after a
        // two-path split would count one parent, the output connector, instead of two.
        dissolveConnectors(c.getChildren());
        updateInputCount(c);
        
        MachineCompilation mc = new MachineCompilation(c);
        
        mc.setName(machine.getValueOrProperty("name", "").toString());
        mc.setDescription(machine.getProperty("description", "").toString());
        mc.setAuthor(machine.getProperty("author", "").toString());
        mc.setDisplayName(machine.getProperty("displayName", "").toString());
        
        if(machine.getTimer() != null)
            mc.setTimerInterval(machine.getTimer().getInterval());
        
        return mc;
    }
    
    /**
     * Rewires every Connector, then drops them in a second pass through the iterator, so the first
     * loop never changes the list it walks. Example: X -> In -> A and B -> Out -> Y become X -> A
     * and B -> Y. findParents reads the current edges each time, so chained connectors from nested
     * paths collapse too.
     */
    private void dissolveConnectors(Collection<Node> allChildren)
    {
        //For all compile connectors, route the incoming edge directly to the outgoing edges
        for(Node child : allChildren)
        {
            if(child instanceof Connector)
                rewireConnector(allChildren, (Connector) child);
        }
        
        for(Iterator<Node> iterator = allChildren.iterator(); iterator.hasNext();)
        {
            Node child = iterator.next();
            if(child instanceof Connector)
                iterator.remove();
        }
    }

    /**
     * A connector without children leaves its parents with no outgoing edge in its place.
     */
    private void rewireConnector(Collection<Node> allChildren, Connector connector)
    {
        Collection<Node> connectorChildren = connector.getChildren();
        Collection<Node> connectorParents = findParents(allChildren, connector);
        
        for(Node parent : connectorParents)
        {
            parent.removeChild(connector);
            parent.addChildren(connectorChildren);
        }
    }

    private Collection<Node> findParents(Collection<Node> allChildren, Node n)
    {
        Set<Node> parents = new HashSet<Node>();
        
        for(Node child : allChildren)
        {
            if(child.getChildren().contains(n))
                parents.add(child);
        }
        return parents;
    }

    /**
     * Example: two paths ending in A and B, followed by C, give C a count of 2, while the entry
     * node gets 0.
     */
    private void updateInputCount(Compilation compilation)
    {
        Collection<Node> allChildren = compilation.getChildren();

        
        for(Node child : allChildren)
        {
            Collection<Node> parents = findParents(allChildren, child);
            child.setParentCount(parents.size());
        }
    }

    public class MainConnector extends AbstractNode
    {
    }
    
    /**
     * Disallows method definitions and package clauses and allows no star imports. Only
     * java.lang.Object may be imported, or, through the indirect check, referenced by class name.
     */
    private SecureASTCustomizer createSecureCustomizer()
    {
        SecureASTCustomizer scc = new SecureASTCustomizer();
        scc.setMethodDefinitionAllowed(false);
        scc.setPackageAllowed(false);
        scc.setIndirectImportCheckEnabled(true);
        
        List<String> importWhitelist = new ArrayList<String>();
        importWhitelist.add("java.lang.Object");
        scc.setImportsWhitelist(importWhitelist);
        scc.setStarImportsWhitelist(Collections.EMPTY_LIST);
        
        List types = new ArrayList();
        types.add(BlockStatement.class);
        types.add(ExpressionStatement.class);
        types.add(EmptyStatement.class);
        // Only block, expression and empty statements pass, so scripts are nested calls with
        // closures, with no if, loops or return.
        scc.setStatementsWhitelist(types);
        
        return scc;
    }
}
