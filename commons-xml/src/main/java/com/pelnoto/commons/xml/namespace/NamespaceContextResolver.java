package com.pelnoto.commons.xml.namespace;

import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.xml.exceptions.XmlErrorType;
import com.pelnoto.commons.xml.inputsource.InputSourceBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.namespace.NamespaceContext;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.InputSource;

/**
 * This class is used to create a {@link NamespaceContext} based on inputSource.
 * It wraps the byte stream of the given InputSource in a new InputSource,
 * scans it for namespaces and resets the stream afterwards.
 *
 */
public final class NamespaceContextResolver implements NamespaceContext {

    /** The input source. */
    private InputSource inputSource;

    /** The prefix namespace map. */
    private Map<String,String> prefixNamespaceMap = new HashMap<>();

    /**
     * Instantiates a new namespace context resolver.
     *
     * @param inputSource
     *            the input source
     */
    public NamespaceContextResolver(InputSource inputSource) {
        // Only the byte stream is carried over, and the given source's encoding and ids are
        // dropped. The scan reads this shared stream to the end, so init rewinds it afterwards.
        this.inputSource = new InputSource(inputSource.getByteStream());
        init();
    }

    /**
     * Instantiates a new namespace context resolver.
     *
     * @param content
     *            the content
     */
    public NamespaceContextResolver(byte[] content) {
        this(InputSourceBuilder.newInputSource(content));
    }

    /**
     * Instantiates a new namespace context resolver.
     *
     * @param content
     *            the content
     */
    public NamespaceContextResolver(String content) {
        this(InputSourceBuilder.newInputSource(content));
    }

    /**
     * Gets the namespace URI.
     *
     * @param prefix
     *            the prefix
     * @return the namespace URI
     */
    @Override
    public String getNamespaceURI(@NonNull String prefix) {
        // An unknown prefix gives the empty string, not null. Unprefixed elements in the document
        // are stored under the key "".
        return prefixNamespaceMap.getOrDefault(prefix, StringUtils.EMPTY);
    }

    /**
     * Gets the prefix.
     *
     * @param namespaceURI
     *            the namespace URI
     * @return the prefix
     */
    @Override
    public String getPrefix(@NonNull String namespaceURI) {
        // HashMap order is unspecified, so when several prefixes share a URI, any one of them may
        // be returned. Gives null when none matches.
        return prefixNamespaceMap.entrySet().stream().filter(entry -> StringUtils.equals(entry.getValue(), namespaceURI))
            .map(Map.Entry::getKey)
            .findFirst()
            .orElse(null);
    }

    /**
     * Gets the prefixes.
     *
     * @param namespaceURI
     *            the namespace URI
     * @return the prefixes
     */
    @Override
    public Iterator getPrefixes(@NonNull String namespaceURI) {
        // The prefixes are collected into a fresh list. The iterator is empty when no prefix maps
        // to namespaceURI.
        return prefixNamespaceMap.entrySet().stream()
            .filter(entry -> StringUtils.equals(entry.getValue(), namespaceURI))
            .map(Map.Entry::getKey)
            .collect(Collectors.toList())
            .iterator();
    }

    /**
     * The method that initializes this class.
     */
    private void init() {
        // This replaces the initial empty map with the result of scanning the document.
        prefixNamespaceMap = XmlNamespaceUtils.extractNamespaces(inputSource);

        // XPath extensions should be added to the map and format should be "extension_namespace_prefix" : "xpath_extension_URI,"
        prefixNamespaceMap.put("fn", "http://www.w3.org/2005/xpath-functions");
        // These bindings are put after the scan, so they override any document prefix with the
        // same name.
        prefixNamespaceMap.put("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        prefixNamespaceMap.put("op", "http://www.w3.org/2002/08/xquery-operators");

        try {
            // reset() returns to the last mark. For the byte[] and String constructors that is the
            // start of the bytes, even though the scan closed the stream. Streams without mark
            // support throw here, which is reported as ERROR_RESETTING_INPUT_SOURCE.
            inputSource.getByteStream().reset();
        } catch (IOException ex) {
            throw new SystemException(XmlErrorType.ERROR_RESETTING_INPUT_SOURCE, ex);
        }
    }
}
