/*
 * Serializes a DOM node with an identity transformer into an in-memory buffer and returns a stream
 * over those bytes. The whole output is produced before the stream is returned, so a transform
 * error is thrown by this call and never during reading.
 */
package com.pelnoto.commons.xml.node;

import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.xml.exceptions.XmlErrorType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lombok.NonNull;

import org.w3c.dom.Node;

/**
 * Converts DOM nodes to other forms.
 */
public class NodeConverter {

    /**
     * Protected so the class is used through its static method but can still be subclassed.
     */
    protected NodeConverter() {}

    /**
     * @param node the node to serialize
     * @return the serialized node, in UTF-8
     */
    public static InputStream toInputStream(@NonNull Node node) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The default transformer copies the node unchanged and writes UTF-8 unless an output
            // property says otherwise.
            TransformerFactory.newDefaultInstance().newTransformer().transform(new DOMSource(node), new StreamResult(out));
        } catch (TransformerException e) {
            throw new SystemException(XmlErrorType.ERROR_BUILDING_INPUT_SOURCE, e);
        }
        // The byte copy is taken after the transform has finished, so the stream always holds the
        // complete output.
        return new ByteArrayInputStream(out.toByteArray());
    }
}
