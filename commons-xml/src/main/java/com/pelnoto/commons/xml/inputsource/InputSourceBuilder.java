package com.pelnoto.commons.xml.inputsource;

import com.pelnoto.commons.exceptions.SystemException;
import com.pelnoto.commons.file.FileIOUtils;
import com.pelnoto.commons.xml.exceptions.XmlErrorType;
import com.pelnoto.commons.xml.node.NodeConverter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

import lombok.NonNull;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Helper class to create {@link InputSource} from a byte[], a File, a String,
 * a collection of Strings or a DOM Node.
 *
 * The stream opened for the content is closed once the
 * {@link InputSource} is created.
 *
 */
public class InputSourceBuilder {

    /**
     * New input source.
     *
     * @param content
     *            the content
     * @return the input source
     */
    public static InputSource newInputSource(@NonNull byte[] content) {
        // Closing a ByteArrayInputStream has no effect, so the returned source can still be read
        // after the try block.
        try (final InputStream is = new ByteArrayInputStream(content)) {
            return new InputSource(is);
        } catch (IOException ex) {
            throw new SystemException(XmlErrorType.ERROR_BUILDING_INPUT_SOURCE, ex);
        }
    }

    /**
     * New input source.
     *
     * @param file
     *            the file
     * @return the input source
     */
    public static InputSource newInputSource(@NonNull File file) {
        try (final InputStream is = FileIOUtils.openInputStream(file)) {
            final InputSource ret = new InputSource(is);

            // The absolute path becomes the system id, which parsers use in messages and as the
            // base for relative references. The public id is set to the same path.
            ret.setSystemId(file.getAbsolutePath());
            ret.setPublicId(file.getAbsolutePath());
            return ret;
        } catch (IOException ex) {
            throw new SystemException(XmlErrorType.ERROR_BUILDING_INPUT_SOURCE, ex);
        }
    }

    /**
     * New input source.
     *
     * @param content
     *            the content
     * @return the input source
     */
    public static InputSource newInputSource(@NonNull String content) {
        // The text is encoded as UTF-8 bytes, whatever encoding its XML declaration names.
        try (final InputStream is = IOUtils.toInputStream(content, StandardCharsets.UTF_8)) {
            return new InputSource(is);
        } catch (IOException ex) {
            throw new SystemException(XmlErrorType.ERROR_BUILDING_INPUT_SOURCE, ex);
        }
    }

    /**
     * New input source.
     *
     * @param content
     *            the content
     * @return the input source
     */
    public static InputSource newInputSource(@NonNull Collection<String> content) {
        // Strings are joined with a single space into one document. For example, ["<a>", "</a>"]
        // gives "<a> </a>". An empty collection gives an empty stream.
        try (final InputStream is = IOUtils.toInputStream(StringUtils.join(content, " "), StandardCharsets.UTF_8)) {
            return new InputSource(is);
        } catch (IOException ex) {
            throw new SystemException(XmlErrorType.ERROR_BUILDING_INPUT_SOURCE, ex);
        }
    }

    /**
     * New input source.
     *
     * @param content
     *            the content
     * @return the input source
     */
    public static InputSource newInputSource(@NonNull Node content) {
        try (final InputStream is = NodeConverter.toInputStream(content)) {
            return new InputSource(is);
        } catch (IOException | SystemException ex) {
            throw new SystemException(XmlErrorType.ERROR_BUILDING_INPUT_SOURCE, ex);
        }
    }
}
