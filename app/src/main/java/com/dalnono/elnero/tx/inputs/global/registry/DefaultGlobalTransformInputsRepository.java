/*
 * Keeps global transform inputs, each a descriptor with a value, as one file per input under a
 * folder of the configuration root. On first access it loads every file into a map from input to
 * file. Writes all go through the inner DataSource: setValue updates or creates the in-memory
 * input, saves it to its file and fires a property change named after the descriptor, so put,
 * remove and clear share that path. Reads look inputs up in the map by descriptor or by name. Once
 * built, the map is kept; files changed on disk later are not reread.
 */
package com.dalnono.elnero.tx.inputs.global.registry;

import com.dalnono.elnero.transform.descriptor.TransformPropertyDescriptor;
import com.dalnono.elnero.tx.inputs.global.serialize.GlobalTransformInputSerializer;
import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.FileUtilities;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;

public class DefaultGlobalTransformInputsRepository extends GlobalTransformInputsRepository {
    private static final Logger LOG = Logger.getLogger(DefaultGlobalTransformInputsRepository.class.getName());
    
    private static final String FOLDER = "Elnero/Inputs/";
    private static final String INPUT_EXT = "input";

    /**
     * One data source shared by every caller; it reads and writes _inputs directly.
     */
    private final DataSource _dataSource = new InputsDataSource();
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    /**
     * Null until the first loadInputs. Keys compare by descriptor only, so changing a value in
     * place keeps its key valid.
     */
    private Map<GlobalTransformInput, FileObject> _inputs;
    private final FileObject _configRoot;
    
    /**
     * Uses the application's configuration root; the other constructor takes any folder as root.
     */
    public DefaultGlobalTransformInputsRepository() {
        this(FileUtil.getConfigRoot());
    }
    
    public DefaultGlobalTransformInputsRepository(FileObject configRoot) {
        _configRoot = configRoot;
    }

    @Override
    public GlobalTransformInput get(String name) {
        // Linear scan matching the descriptor name exactly; returns null when no input has that
        // name, and if several share a name the result depends on map iteration order.
        loadInputs();

        for (Map.Entry<GlobalTransformInput, FileObject> entry : _inputs.entrySet()) {
            GlobalTransformInput input = entry.getKey();
            if (input.getDescriptor().getName().equals(name)) {
                return input;
            }
        }
        return null;
    }

    /**
     * The passed object is never stored itself: an existing input with an equal descriptor gets
     * the new value, otherwise a new instance is created.
     */
    @Override
    public void put(GlobalTransformInput input) {
        // Put through DataSource so that the value is saved and a change event is fired
        getData().setValue(input.getDescriptor(), input.getValue());
    }

    /**
     * Sets the value to null instead of deleting the entry, so the input and its file remain and
     * get still finds it.
     */
    @Override
    public void remove(GlobalTransformInput input) {
        // Put through DataSource so that the value is saved and a change event is fired
        getData().setValue(input.getDescriptor(), null);
    }

    @Override
    public Collection<GlobalTransformInput> getAll() {
        // Load on demand
        loadInputs();
        // Returns the map's live key set, not a copy, so it reflects inputs added later.
        return _inputs.keySet();
    }

    @Override
    public synchronized DataSource getData() {
        // Loads before handing out the source, because InputsDataSource reads _inputs without
        // loading it itself.
        loadInputs();
        return _dataSource;
    }

    private synchronized void loadInputs() {
        // If the folder can't be read, the error is printed and an empty map is kept, so later
        // calls don't retry and _inputs is never null after this.
        if (_inputs == null) {
            try {
                _inputs = load();
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
                _inputs = new HashMap<GlobalTransformInput, FileObject>();
            }
        }
    }

    private FileObject getFolder() throws IOException {
        return FileUtilities.getOrCreate(_configRoot, FOLDER);
    }

    /**
     * Reads each data file in the folder, skipping subfolders and files that fail to parse. If two
     * files hold equal descriptors, the map keeps the first key but points it at the file read
     * later.
     */
    private synchronized Map<GlobalTransformInput, FileObject> load() throws IOException{
        Map<GlobalTransformInput, FileObject> entities = new HashMap<GlobalTransformInput, FileObject>();
        
        FileObject folder = getFolder();
        if(folder != null){
            for (FileObject child : folder.getChildren()) {
                if(child.isData()){
                    GlobalTransformInput input = load(child);
                    if(input != null){
                        entities.put(input, child);
                    }
                }
            }
        }
        
        return entities;
    }

    /**
     * Any read or parse exception is printed and yields null; only a failure closing the stream
     * propagates as IOException.
     */
    private GlobalTransformInput load(FileObject file) throws IOException {
        GlobalTransformInput input = null;
        InputStream is = null;
        try {
            is = file.getInputStream();
            input = new GlobalTransformInputSerializer().read(is);
            LOG.log(Level.FINE, "Global input loaded: {0}", input);
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return input;
    }

    /**
     * Reuses the file mapped to this input. A new input gets a unique file named from its
     * descriptor name with illegal characters replaced, and this is the only place it enters the
     * map. The file is rewritten in full on each save.
     */
    private synchronized void save(GlobalTransformInput input) throws IOException {
        TransformPropertyDescriptor desc = input.getDescriptor();
        FileObject folder = getFolder();
        String name = desc.getName();
        
        FileObject file = _inputs.get(input);
        if(file == null){
            file = FileUtilities.createUniqueFile(folder, FileUtilities.replaceIllegalChars(name), INPUT_EXT);
            _inputs.put(input, file);
        }

        OutputStream os = null;
        try {
            LOG.log(Level.FINE, "Saving global input: {0}", desc);
            os = new BufferedOutputStream(file.getOutputStream());
            new GlobalTransformInputSerializer().write(input, os);
        } finally {
            if (os != null) {
                os.close();
            }
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    private class InputsDataSource implements DataSource {
        /**
         * Guards setValue against reentry: a nested call made while a save or change event is in
         * progress, such as a listener setting a value, is ignored without notice.
         */
        private boolean _isUpdating = false;
        
        @Override
        public Object getValue(PropertyDescriptor pd) {
            GlobalTransformInput input = getInput(pd);
            return input == null ? null : input.getValue();
        }

        @Override
        public void setValue(PropertyDescriptor propertyDescriptor, Object value) {
            if(!_isUpdating){
                try {
                    _isUpdating = true;
                    
                    // Rejected before any state changes; the finally block still resets the flag.
                    if(!(propertyDescriptor instanceof TransformPropertyDescriptor)){
                        throw new IllegalArgumentException("Not a TransformPropertyDescriptor: " + propertyDescriptor);
                    }
                    
                    TransformPropertyDescriptor pd = (TransformPropertyDescriptor)propertyDescriptor;

                    GlobalTransformInput input = getInput(pd);
                    
                    Object old = null;
                    boolean isChanged = true;
                    // Three cases: an unknown descriptor creates a new input and leaves old as
                    // null; a different value is stored in place and the previous one kept as old;
                    // an equal value by Objects.equals does nothing, so there is no save and no
                    // event.
                    if(input == null){
                        input = new GlobalTransformInput(pd, value);
                    }
                    else if(!Objects.equals(input.getValue(), value)){
                        old = input.getValue();
                        input.setValue(value);
                    }
                    else{
                        isChanged= false;
                    }

                    if(isChanged){
                        try {
                            // A failed save is only printed; the in-memory change stands and the
                            // event still fires.
                            DefaultGlobalTransformInputsRepository.this.save(input);
                        } catch (IOException ex) {
                            Exceptions.printStackTrace(ex);
                        }
                        
                        // The event name is the descriptor name; setting a new input X to 5 fires
                        // X with old null and new 5.
                        _changeSupport.firePropertyChange(input.getDescriptor().getName(), old, value);
                    }
                }
                finally{
                    _isUpdating = false;
                }
            }
        }

        /**
         * Clears each value the way remove does: the files stay, holding no value.
         */
        @Override
        public void clear() {
            for (GlobalTransformInput input : new ArrayList<>(_inputs.keySet())) {
                setValue(input.getDescriptor(), null);
            }
        }

        /**
         * Matches by descriptor equality, not by name, and returns null when none matches; it
         * expects _inputs to be loaded already.
         */
        private GlobalTransformInput getInput(PropertyDescriptor pd) {
            Iterator<Map.Entry<GlobalTransformInput, FileObject>> iterator = _inputs.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<GlobalTransformInput, FileObject> entry = iterator.next();
                GlobalTransformInput input = entry.getKey();
                if(input.getDescriptor().equals(pd)){
                    return input;
                }
            }
            return null;
        }
    }
}
