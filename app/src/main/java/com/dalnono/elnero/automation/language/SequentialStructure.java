/*
 * Compiles children into a chain. The input connector links to the first child's input, each
 * child's output links to the next child's input, and the last output links to the output
 * connector.
 */
package com.dalnono.elnero.automation.language;

import com.dalnono.elnero.automation.Compilation;
import com.dalnono.elnero.automation.Compilation.Connector;
import com.dalnono.elnero.automation.Compilation.Node;

import java.util.Collection;

class SequentialStructure extends ControlStructure
{

    @Override
    public Compilation compile()
    {
        Compilation compilation = new Compilation();
        
        Connector compileInput = new Connector();
        compilation.setInput(compileInput);
        compilation.addChild(compileInput);
        
        // Example: children A and B give In -> A -> B -> Out; with no children, In links straight
        // to Out.
        Node lastStatement = compileInput;

        Collection<CodeElement> children = children();
        for(CodeElement child : children)
        {
            Compilation subCompile = child.compile();
            
            compilation.addChildren(subCompile.getChildren());
            
            lastStatement.addChild(subCompile.getInput());
            lastStatement = subCompile.getOutput();
        }
        
        Connector compileOutput = new Connector();
        compilation.setOutput(compileOutput);
        compilation.addChild(compileOutput);
        
        lastStatement.addChild(compileOutput);
        
        return compilation;
    }
}
