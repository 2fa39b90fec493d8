/*
 * Compiles children as parallel branches. The input connector links to every child's input, and
 * every child's output links to the output connector.
 */
package com.dalnono.elnero.automation.language;

import com.dalnono.elnero.automation.Compilation;
import com.dalnono.elnero.automation.Compilation.Connector;

import java.util.Collection;

class SplitStructure extends ControlStructure
{

    @Override
    public Compilation compile()
    {
        Compilation compilation = new Compilation();
        
        Connector compileInput = new Connector();
        compilation.setInput(compileInput);
        compilation.addChild(compileInput);
        
        Connector compileOutput = new Connector();
        compilation.setOutput(compileOutput);
        compilation.addChild(compileOutput);
        
        // With no children nothing joins input to output, so flow entering an empty paths block
        // stops there.
        Collection<CodeElement> children = children();
        for(CodeElement child : children)
        {
            Compilation subCompile = child.compile();
            
            compilation.addChildren(subCompile.getChildren());

            compileInput.addChild(subCompile.getInput());
            subCompile.getOutput().addChild(compileOutput);
        }
        
        return compilation;
    }
}
