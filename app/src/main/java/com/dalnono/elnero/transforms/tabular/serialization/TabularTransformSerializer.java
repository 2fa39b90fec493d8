/*
 * Reads and writes a tabular transform set as XML in two steps. XmlSerializer maps between the
 * stream and the stub classes, and TabularTransformTranslator maps between the stubs and
 * TabularTransformSource. Each call creates its own serializer and translator, so calls share no
 * state.
 */
package com.dalnono.elnero.transforms.tabular.serialization;

import com.dalnono.elnero.transforms.tabular.data.TabularTransformSource;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TabularTransformSerializer {
    public TabularTransformSource read(InputStream is) throws IOException {
        XmlSerializer serializer = new XmlSerializer();
        TabularTransformTranslator translator = new TabularTransformTranslator();

        TabularTransformSourceStub stub = serializer.read(TabularTransformSourceStub.class,
                is);
        return translator.translate(stub);
    }

    public void write(TabularTransformSource txSource, OutputStream os) throws IOException {
        XmlSerializer serializer = new XmlSerializer();
        TabularTransformTranslator translator = new TabularTransformTranslator();

        TabularTransformSourceStub stub = translator.translate(txSource);
        serializer.write(stub, os);
    }
}
