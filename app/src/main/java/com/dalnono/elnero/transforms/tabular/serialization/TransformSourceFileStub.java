/*
 * Maps one FilesEntry element whose text content is a source file entry. The text is required; it
 * is escaped when set and unescaped when read, and the setter passes it through
 * Args.notNullOrBlank first.
 */
package com.dalnono.elnero.transforms.tabular.serialization;

import com.dalnono.elnero.util.Args;
import com.dalnono.elnero.util.XMLEscapeUtils;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "FilesEntry", strict = false)
class TransformSourceFileStub {
    @Text(required = true)
    private String filesText;

    public String getFilesText() {
        return XMLEscapeUtils.unescape(filesText);
    }

    public void setFilesText(String filesText) {
        Args.notNullOrBlank(filesText, "filesText");
        this.filesText = XMLEscapeUtils.escape(filesText);
    }
}
