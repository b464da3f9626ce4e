/*
 * Serializes each output document into a new, uniquely named XML file inside a given folder and
 * returns that file, wrapping I/O and serialization failures as XPROC_CANNOT_RETRIEVE_OUTPUT.
 */
package com.pelnoto.commons.xproc.handler;

import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.xproc.OutputPortHandler;
import com.pelnoto.commons.xproc.exceptions.XProcErrorType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmNode;

import org.apache.commons.io.IOUtils;

public class FileOutputPortHandler implements OutputPortHandler<File>
{

    private final File parentFolder;

    public FileOutputPortHandler(File parentFolder)
    {
        this.parentFolder = parentFolder;
    }

    @Override
    public File handle(Processor saxon, String portName, XdmNode resultNode)
    {
        try
        {
            // The port name is the file prefix, so port result gives a name like
            // result<random>.xml; createTempFile throws IllegalArgumentException for a prefix
            // shorter than three characters, and a null folder means the system temporary
            // directory.
            File outputFile = File.createTempFile(portName, ".xml", this.parentFolder);
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            try
            {
                saxon.newSerializer(outputStream).serializeNode(resultNode);
                outputStream.flush();
            }
            finally
            {
                // The stream is closed even when serialization fails, and any partly written file
                // remains on disk.
                IOUtils.closeQuietly(outputStream);
            }
            return outputFile;
        }
        catch (IOException | SaxonApiException e)
        {
            throw new ApplicationException(XProcErrorType.XPROC_CANNOT_RETRIEVE_OUTPUT, "Output port cannot be read or written to file.", e)
                    .addContextValue("port.name", portName);
        }
    }
}
