/*
 * Reads and writes a viewlet as XML by converting between the viewlet with its bindings and stub
 * objects that XmlSerializer maps. Reading parses a ViewletStub, builds a ViewletImpl and turns
 * each BindingStub into a BindingImpl whose customizable is found by name among those registered
 * for the view id. Writing goes the other way and stores the customizable only by its name, with
 * the script's engine name and text. A binding whose customizable the view does not offer is
 * dropped on read, so reading and then writing can lose bindings.
 */
package com.dalnono.elnero.view.customization.ui.serialize;

import com.dalnono.elnero.util.XmlSerializationException;
import com.dalnono.elnero.util.XmlSerializer;
import com.dalnono.elnero.view.customization.api.Binding;
import com.dalnono.elnero.view.customization.api.Customizable;
import com.dalnono.elnero.view.customization.api.CustomizableRegistry;
import com.dalnono.elnero.view.customization.api.Viewlet;
import com.dalnono.elnero.view.customization.api.ViewletSerializer;
import com.dalnono.elnero.view.customization.ui.binding.BindingImpl;
import com.dalnono.elnero.view.customization.ui.main.ViewletImpl;
import com.dalnono.elnero.view.customization.ui.script.BindingScriptImpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DefaultViewletSerializer extends ViewletSerializer {
    @Override
    public Viewlet read(String viewID, InputStream is) throws XmlSerializationException {
        // A new serializer is made on each call, so no state is shared between calls.
        XmlSerializer serializer = new XmlSerializer();
        ViewletStub stub = serializer.read(ViewletStub.class, is);
        return translate(viewID, stub);
    }

    @Override
    public void write(String viewID, Viewlet viewlet, OutputStream os) throws XmlSerializationException {
        XmlSerializer serializer = new XmlSerializer();
        ViewletStub stub = translate(viewlet);
        serializer.write(stub, os);
    }
    
    private Viewlet translate(String viewID, ViewletStub stub) {
        Viewlet viewlet = new ViewletImpl(stub.getName());
        // Bindings are added in stub order, and null results are skipped.
        for (BindingStub bindingStub : stub.getBindings()) {
            Binding binding = translate(viewID, bindingStub);
            if(binding != null){
                viewlet.getBindings().add(binding);
            }
        }
        return viewlet;
    }
    
    private ViewletStub translate(Viewlet viewlet) {
        ViewletStub viewletStub = new ViewletStub();
        viewletStub.setName(viewlet.getName());
        List<BindingStub> bindingStubs = new ArrayList<BindingStub>();
        // Every binding becomes a stub with no filtering; each must have a customizable and a
        // script, because both are dereferenced.
        for (Binding binding : viewlet.getBindings()) {
            BindingStub bindingStub = translate(binding);
            bindingStubs.add(bindingStub);
        }
        viewletStub.setBindings(bindingStubs);
        return viewletStub;
    }
    
    private BindingStub translate(Binding binding) {
        BindingStub stub = new BindingStub();
        stub.setCustomizable(binding.getCustomizable().getName());
        BindingScriptStub scriptStub = new BindingScriptStub();
        scriptStub.setEngine(binding.getScript().getScriptEngineName());
        scriptStub.setText(binding.getScript().getText());
        stub.setScript(scriptStub);
        return stub;
    }
    
    private Binding translate(String viewID, BindingStub stub) {
        Binding binding = new BindingImpl();
        
        // Takes the first registered customizable whose name equals the stub's; equals is called
        // on the stub's name, so that name must be present.
        List<Customizable> customizables = CustomizableRegistry.getDefault().get(viewID);
        Customizable customizable = null;
        for(Customizable c : customizables){
            if(stub.getCustomizable().equals(c.getName())){
                customizable = c;
                break;
            }
        }
        if(customizable == null){
            // Warns on standard output and returns null so the caller leaves this binding out.
            System.out.println("WARNING - View \""+ viewID +
                    "\" does not support customizable \"" + stub.getCustomizable() +"\"");
            return null;
        }
        binding.setCustomizable(customizable);
        
        BindingScriptStub scriptStub = stub.getScript();
        // Engine and text are passed on as read; the stub must contain a Script element, or
        // getEngine is called on null.
        BindingScriptImpl script = new BindingScriptImpl(scriptStub.getEngine(), scriptStub.getText());
        binding.setScript(script);
        return binding;
    }
}
