package com.dalnono.elnero.graph.table.io.exp;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.netbeans.api.progress.ProgressHandle;
import org.openide.util.Lookup;

/**
 * Writes a built graph table to a file, and the link table to a separate
 * links file when the builder has split them.
 */
public abstract class TabularGraphFileExporter {
	public static final String LINK_FILE_SUFFIX = "_links";
	private File _file = null;
    private GraphTableBuilder tableBuilder;
	
	private boolean includeFileBOM = false;
	
	// Utility methods
	public static TabularGraphFileExporter[] getAll(Lookup lookup)
	{
		Collection found = lookup.lookupAll(TabularGraphFileExporter.class);
		return (TabularGraphFileExporter[]) found.stream().toArray(TabularGraphFileExporter[]::new);
	}
    
    public void setGraphTableBuilder(GraphTableBuilder tableBuilder) {
        this.tableBuilder = tableBuilder;
    }
    
    public GraphTableBuilder getGraphTableBuilder() {
        return this.tableBuilder;
    }
	
	public void setFile(File file)
	{
		_file = file;
	}
	
	public File getFile()
	{
		return _file;
	}
	
	// constructs a link filename based on the entity filename
	protected File getLinksFile() throws IOException {
		// getParent() is null for a bare name, and File(null, name) then resolves against the
		// working directory.
		String path = _file.getParent(); // could be null
		String name = _file.getName();
		// Cuts at the first dot, so "data.v2.csv" becomes "data_links.csv" when the extension is
		// csv.
		int dot = name.indexOf('.');
		if(dot >= 0)
			name = name.substring(0, dot);
		name += LINK_FILE_SUFFIX + '.' + getExtension();
		File file = new File(path, name);
		// Any existing links file is replaced with an empty one before writing.
		file.delete();
		file.createNewFile();
		
		return file;
	}
	
	public abstract String getFileType();
	public abstract String getExtension();
	
	public String getFileTypeDescription()
	{
		return getFileType() + " (*." + getExtension() + ")";
	}
	
	/**
	 * Indicates whether or not to include a utf-8 file byte-order-mark (BOM).
	 */
	public boolean includeFileBOM()
	{
		return this.includeFileBOM;
	}
	
	/**
	 * Setter for utf-8 byte order mark.
	 * @param includeBOM whether to include the byte order mark
	 */
	public void setIncludeFileBOM(boolean includeBOM)
	{
		this.includeFileBOM = includeBOM;
	}
	
	/**
	 * Exports the graph build to file.
	 * @param handle Handle to update progress when writing the tabular output.
	 * @return Returns the build result.
	 * @throws IOException if building or writing the table fails
	 */
	public TabularGraphExportResult export(ProgressHandle handle) throws IOException {
        try {
            // get the builder:
            this.tableBuilder.setHandle(handle);
            
            // build the table if required
            if(!tableBuilder.isBuilt())
                tableBuilder.build();
            
            // write the entity table
            List<List<String>> table = tableBuilder.getTable();
            this.write(_file, table, handle);			
            
            // write the link table if required
            if(!tableBuilder.hasSeparateLinks())
                return tableBuilder.getResult();
            
            table = tableBuilder.getLinkTable();
            this.write(this.getLinksFile(), table, handle);			
        } catch(Exception e) {
            // Wraps any build or write failure as IOException, keeping the cause.
            throw new IOException(e);
        }
        
		return tableBuilder.getResult();
	}	
	
	protected abstract void write(File file, List<List<String>> table, ProgressHandle handle) throws IOException;
}
