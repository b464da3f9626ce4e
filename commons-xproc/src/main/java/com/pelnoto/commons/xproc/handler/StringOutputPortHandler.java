/*
 * Serializes an output document into an in-memory buffer and returns the bytes decoded as UTF-8
 * text.
 */
package com.pelnoto.commons.xproc.handler;

import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.xproc.OutputPortHandler;
import com.pelnoto.commons.xproc.exceptions.XProcErrorType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmNode;

import org.apache.commons.io.IOUtils;

public class StringOutputPortHandler implements OutputPortHandler<String>
{

    @Override
    public String handle(Processor saxon, String portName, XdmNode resultNode)
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try
        {
            saxon.newSerializer(outputStream).serializeNode(resultNode);
            outputStream.flush();
            // No serialization properties are set here, so decoding as UTF-8 relies on the
            // serializer's default encoding.
            return outputStream.toString("UTF-8");
        }
        catch (IOException | SaxonApiException e)
        {
            throw new ApplicationException(XProcErrorType.XPROC_CANNOT_RETRIEVE_OUTPUT, "Output port cannot be read.", e)
                    .addContextValue("port.name", portName);
        }
        finally
        {
            IOUtils.closeQuietly(outputStream);
        }
    }
}
