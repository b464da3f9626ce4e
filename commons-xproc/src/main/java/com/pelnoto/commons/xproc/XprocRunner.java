/*
 * Runs an XProc pipeline with XML Calabash on a Saxon processor and passes every output document
 * to a handler supplied by the caller. The static factory takes the pipeline stream, and the with*
 * methods record inputs, extension functions, a data store base, a message listener class and a
 * URI resolver on this instance. run then builds a new runtime from that state, parses the
 * pipeline and each input, writes the inputs to their ports, runs the pipeline, and gives each
 * output document to the handler. Parse and library failures come back as ApplicationException
 * tagged with an XProcErrorType.
 */
package com.pelnoto.commons.xproc;

import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.xproc.datastore.FileDataStore;
import com.pelnoto.commons.xproc.exceptions.XProcErrorType;
import com.pelnoto.commons.xproc.helper.ErrorTranslator;
import com.xmlcalabash.core.XProcConfiguration;
import com.xmlcalabash.core.XProcException;
import com.xmlcalabash.core.XProcMessageListener;
import com.xmlcalabash.core.XProcRuntime;
import com.xmlcalabash.io.ReadablePipe;
import com.xmlcalabash.runtime.XOutput;
import com.xmlcalabash.runtime.XPipeline;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;

import net.sf.saxon.lib.ExtensionFunctionDefinition;
import net.sf.saxon.s9api.DocumentBuilder;
import net.sf.saxon.s9api.ExtensionFunction;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmNode;

import org.xml.sax.InputSource;

public class XprocRunner
{
    /**
     * Extension functions are registered on this processor, which run also passes to the
     * configuration, the document builder and every handler call.
     */
    private final Processor saxon = new Processor(false);

    private InputStream xproc;

    /**
     * Keyed by port name, so a second stream for the same port replaces the first and only one
     * document per port is written.
     */
    private Map<String, InputStream> inputs = new HashMap<>();
    private URIResolver resolver;
    private FileDataStore dataStore;
    private Class<? extends XProcMessageListener> listener;

    @SuppressWarnings("UnusedParameters")
    private XprocRunner(boolean licensed)
    {

    }

    private XprocRunner()
    {
        this(false);
    }

    /**
     * A null pipeline is rejected at once; the stream itself is read only when run parses it.
     */
    public static XprocRunner of(InputStream xproc)
    {
        XprocRunner ret = new XprocRunner();
        if (xproc == null)
        {
            throw new ApplicationException(XProcErrorType.CANNOT_PARSE_INPUT, "Pipeline could not be parsed, null object provided");
        }
        ret.xproc = xproc;
        return ret;
    }

    public XprocRunner withLocalStore(File base)
    {
        dataStore = new FileDataStore(base);
        return this;
    }

    public XprocRunner withExtensionFunction(ExtensionFunction function)
    {
        saxon.registerExtensionFunction(function);
        return this;
    }

    public XprocRunner withExtensionFunction(ExtensionFunctionDefinition extensionFunction)
    {
        saxon.registerExtensionFunction(extensionFunction);
        return this;
    }

    public XprocRunner withSource(InputStream xml)
    {
        // Binds the stream to the port named source, the usual primary input name of a pipeline.
        return withInputPort("source", xml);
    }

    public XprocRunner withInputPort(String portName, InputStream xml)
    {
        // A null stream is accepted here but makes run fail with CANNOT_PARSE_INPUT when it is
        // parsed.
        inputs.put(portName, xml);
        return this;
    }

    public XprocRunner withErrorListener(Class<? extends XProcMessageListener> listener)
    {
        this.listener = listener;
        return this;
    }

    public XprocRunner withUriResolver(URIResolver resolver)
    {
        this.resolver = resolver;
        return this;
    }

    /**
     * Each call creates its own configuration and runtime from the current builder state and
     * closes the runtime before returning.
     */
    public <T> XprocResult<T> run(OutputPortHandler<T> handler)
    {
        XProcConfiguration config = new XProcConfiguration(this.saxon);
        if (this.listener != null)
        {
            // The configuration receives the listener as a class name, not as an instance.
            config.errorListener = this.listener.getName();
        }
        DocumentBuilder builder = this.saxon.newDocumentBuilder();
        XProcRuntime runtime = new XProcRuntime(config);
        if (this.resolver != null)
        {
            runtime.setURIResolver(this.resolver);
        }
        if (this.dataStore != null)
        {
            // The wrapper delegates to the runtime's original store, so that store must be
            // captured before it is replaced; a later run rebinds the same wrapper to that run's
            // new runtime.
            this.dataStore.setOriginalStore(runtime.getDataStore());
            runtime.setDataStore(this.dataStore);
        }
        try
        {

            XdmNode pipeline = getNode(builder, xproc);
            XPipeline xpipeline = runtime.use(pipeline);
            // Each input is parsed to a tree before it is written, so a malformed or null input
            // aborts with CANNOT_PARSE_INPUT before the pipeline runs.
            inputs.forEach((port, inputStream) -> xpipeline.writeTo(port, getNode(builder, inputStream)));
            xpipeline.run();
            XprocResult<T> ret = new XprocResult<>();
            xpipeline.getOutputs().forEach(port ->
            {
                XOutput out = xpipeline.getOutput(port);
                ReadablePipe outPipe = out.getReader();
                // Allows more than one document to be read from the port, so every document of a
                // sequence output is collected.
                outPipe.canReadSequence(true);
                while (outPipe.moreDocuments())
                {
                    try
                    {
                        // Each document goes to the handler as it is read and is appended under
                        // its port, so a port's list keeps the order in which the documents were
                        // read.
                        ret.add(port, handler.handle(this.saxon, port, outPipe.read()));
                    }
                    catch (SaxonApiException e1)
                    {
                        // The checked exception must be wrapped here because the forEach lambda
                        // cannot throw it.
                        throw new ApplicationException(XProcErrorType.XPROC_CANNOT_RETRIEVE_OUTPUT, "cannot retrieve the output port", e1)
                                .addContextValue("port.name", port);
                    }
                }
            });
            xpipeline.reset();
            return ret;
        }
        catch (SaxonApiException e)
        {
            throw new ApplicationException(XProcErrorType.ERROR_IN_PIPELINE, "cannot process the pipeline", e);
        }
        catch (XProcException e)
        {
            // Adds the XProc error code and the explanation from ErrorTranslator to the exception
            // context.
            throw new ApplicationException(XProcErrorType.XPROC_ERROR, "cannot process the pipeline", e)
                    .addContextValue("code", e.getErrorCode())
                    .addContextValue("explanation", ErrorTranslator.translate(e.getErrorCode()));
        }
        finally
        {
            // Runs on success and on every exception, including ApplicationExceptions thrown by
            // getNode or by the handler.
            runtime.close();
        }
    }

    /**
     * Builds the tree through a SAX source; a null stream and a parse failure both map to
     * CANNOT_PARSE_INPUT.
     */
    private XdmNode getNode(DocumentBuilder builder, InputStream inputStream)
    {
        if (inputStream == null)
        {
            throw new ApplicationException(XProcErrorType.CANNOT_PARSE_INPUT, "Input could not be parsed, null object provided");
        }
        try
        {
            return builder.build(new SAXSource(new InputSource(inputStream)));
        }
        catch (SaxonApiException e)
        {
            throw new ApplicationException(XProcErrorType.CANNOT_PARSE_INPUT, "Input could not be parsed", e);
        }
    }
}
