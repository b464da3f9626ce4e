/*
 * Runs small XProc pipelines through XprocRunner and checks what comes back on their output ports.
 * Pipelines are built as strings around the shared p namespace. The main document is fed with
 * withSource and other documents with withInputPort by port name. run takes an output port
 * handler, string or file, and returns an XprocResult keyed by port name. Further tests cover
 * extension functions, a URI resolver, a local store folder for p:store, an error listener class,
 * and failures reported as ApplicationException context values.
 */
package com.pelnoto.commons.xproc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.xproc.exceptions.XProcErrorType;
import com.pelnoto.commons.xproc.handler.FileOutputPortHandler;
import com.pelnoto.commons.xproc.handler.StringOutputPortHandler;
import com.pelnoto.commons.xproc.helper.ErrorTranslator;
import com.xmlcalabash.core.XProcMessageListener;
import com.xmlcalabash.core.XProcRunnable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.s9api.ExtensionFunction;
import net.sf.saxon.s9api.ItemType;
import net.sf.saxon.s9api.OccurrenceIndicator;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SequenceType;
import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XprocRunnerTest {

    private static final String P = "xmlns:p=\"http://www.w3.org/ns/xproc\" version=\"1.0\"";

    /**
     * JUnit gives each test a new folder, used here both as the file handler target and as the
     * local store.
     */
    @TempDir
    File folder;

    private static InputStream stream(String content) {
        return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
    }

    private static InputStream pipeline(String steps) {
        return stream("<p:pipeline " + P + ">" + steps + "</p:pipeline>");
    }

    /**
     * The string handler's output may start with an XML declaration, so it is stripped before
     * comparing: "<?xml version=\"1.0\"?><a>1</a>" becomes "<a>1</a>".
     */
    private static String result(XprocRunner runner) {
        return runner.run(new StringOutputPortHandler()).getPortFirst("result").replaceFirst("^<\\?xml[^>]*\\?>", "");
    }

    @Test
    void identityPipelineReturnsItsSource() throws Exception {
        // A p:pipeline has an implicit source input and result output, so an identity step hands
        // back the source unchanged.
        assertEquals("<a>1</a>", result(XprocRunner.of(pipeline("<p:identity/>")).withSource(stream("<a>1</a>"))));

        File written = XprocRunner.of(pipeline("<p:identity/>")).withSource(stream("<a>2</a>"))
                .run(new FileOutputPortHandler(folder)).getPortFirst("result");
        // The file handler writes each port's output into the folder it was given; the content may
        // begin with a declaration, hence endsWith.
        assertEquals(folder, written.getParentFile());
        assertTrue(Files.readString(written.toPath()).endsWith("<a>2</a>"));
    }

    @Test
    void everyInputPortIsFed() {
        // Only source is primary, so withSource feeds it, while the extra port must be fed by name
        // through withInputPort.
        InputStream twoPorts = stream("<p:declare-step name=\"main\" " + P + "><p:input port=\"source\" primary=\"true\"/><p:input port=\"extra\"/>"
                + "<p:output port=\"result\"/><p:insert match=\"/*\" position=\"last-child\"><p:input port=\"insertion\">"
                + "<p:pipe step=\"main\" port=\"extra\"/></p:input></p:insert></p:declare-step>");

        // The insert step appends the extra document as the root's last child, so <a/> and <b/>
        // give <a><b/></a>.
        assertEquals("<a><b/></a>", result(XprocRunner.of(twoPorts).withSource(stream("<a/>")).withInputPort("extra", stream("<b/>"))));
    }

    @Test
    void extensionFunctionsUriResolverAndLocalStoreAreUsed() throws Exception {
        // A zero-argument function in the urn:test namespace that always returns "hello".
        // Registering it with withExtensionFunction lets the pipeline's select call it as
        // t:greet().
        ExtensionFunction greet = new ExtensionFunction() {
            public QName getName() {
                return new QName("urn:test", "greet");
            }

            public SequenceType getResultType() {
                return SequenceType.makeSequenceType(ItemType.STRING, OccurrenceIndicator.ONE);
            }

            public SequenceType[] getArgumentTypes() {
                return new SequenceType[0];
            }

            public XdmValue call(XdmValue[] arguments) {
                return new XdmAtomicValue("hello");
            }
        };
        String greeted = result(XprocRunner.of(pipeline("<p:add-attribute match=\"/*\" attribute-name=\"greeting\">"
                + "<p:with-option name=\"attribute-value\" select=\"t:greet()\" xmlns:t=\"urn:test\"/></p:add-attribute>"))
                .withExtensionFunction(greet).withSource(stream("<a/>")));
        assertEquals("<a greeting=\"hello\"/>", greeted);

        // The step's input is bound to a document href, so no source is given. The lambda resolver
        // ignores the base and answers urn:test:resolved with <resolved/>, keeping the href as
        // system id.
        String resolved = result(XprocRunner.of(pipeline("<p:identity><p:input port=\"source\">"
                + "<p:document href=\"urn:test:resolved\"/></p:input></p:identity>")).withUriResolver((href, base) -> new StreamSource(new StringReader("<resolved/>"), href)));
        assertEquals("<resolved/>", resolved);

        // The store href is relative, and with withLocalStore the test expects it under the
        // folder, including the out subfolder it names.
        XprocRunner.of(stream("<p:declare-step " + P + "><p:input port=\"source\"/><p:store href=\"out/stored.xml\"/></p:declare-step>"))
                .withLocalStore(folder).withSource(stream("<stored/>")).run(new StringOutputPortHandler());
        assertTrue(Files.readString(new File(folder, "out/stored.xml").toPath()).contains("<stored/>"));
    }

    /**
     * The runner is given this class rather than an instance, so recorded errors go into a static
     * list shared by every instance and never cleared. Warnings and lower levels are dropped.
     */
    public static class RecordingListener implements XProcMessageListener {
        static final List<String> ERRORS = new ArrayList<>();

        public void error(XProcRunnable step, XdmNode node, String message, QName code) {
            // String.valueOf keeps a null code as the text "null" instead of failing.
            ERRORS.add(String.valueOf(code));
        }

        public void error(Throwable exception) {
            ERRORS.add(exception.getMessage());
        }

        public void warning(XProcRunnable step, XdmNode node, String message) { }

        public void warning(Throwable exception) { }

        public void info(XProcRunnable step, XdmNode node, String message) { }

        public void fine(XProcRunnable step, XdmNode node, String message) { }

        public void finer(XProcRunnable step, XdmNode node, String message) { }

        public void finest(XProcRunnable step, XdmNode node, String message) { }
    }

    @Test
    void pipelineErrorsCarryTheirCodeAndExplanation() {
        // An element in the XProc namespace that names no known step is a static error, raised
        // here as an ApplicationException.
        ApplicationException e = assertThrows(ApplicationException.class, () -> XprocRunner.of(pipeline("<p:unknown-step/>"))
                .withErrorListener(RecordingListener.class).withSource(stream("<a/>")).run(new StringOutputPortHandler()));

        assertEquals(XProcErrorType.XPROC_ERROR, e.getFirstContextValue("EXCEPTION_MESSAGE"));
        // The error code and its explanation text are added as context values. ErrorTranslator
        // maps a code to that text and answers "no explanation found" for a code it does not know.
        assertEquals("err:XS0044", String.valueOf(e.getFirstContextValue("code")));
        assertTrue(String.valueOf(e.getFirstContextValue("explanation")).startsWith("It is a static error if any element in the XProc"));
        assertFalse(RecordingListener.ERRORS.isEmpty());
        assertEquals("no explanation found", ErrorTranslator.translate(new QName("err", "urn:errors", "XX9999")));
    }

    @Test
    void unreadableInputsAndUnknownPorts() {
        // A null pipeline is refused by of() itself, while a malformed source fails only at run,
        // both as CANNOT_PARSE_INPUT.
        ApplicationException nullPipeline = assertThrows(ApplicationException.class, () -> XprocRunner.of(null));
        assertEquals(XProcErrorType.CANNOT_PARSE_INPUT, nullPipeline.getFirstContextValue("EXCEPTION_MESSAGE"));
        ApplicationException malformed = assertThrows(ApplicationException.class,
                () -> XprocRunner.of(pipeline("<p:identity/>")).withSource(stream("<a>")).run(new StringOutputPortHandler()));
        assertEquals(XProcErrorType.CANNOT_PARSE_INPUT, malformed.getFirstContextValue("EXCEPTION_MESSAGE"));

        XprocResult<String> result = XprocRunner.of(pipeline("<p:identity/>")).withSource(stream("<a/>")).run(new StringOutputPortHandler());
        // getPort throws PORT_NOT_FOUND for an unknown port, whereas getFirstOrDefault returns the
        // given fallback.
        ApplicationException unknownPort = assertThrows(ApplicationException.class, () -> result.getPort("missing"));
        assertEquals(XProcErrorType.PORT_NOT_FOUND, unknownPort.getFirstContextValue("EXCEPTION_MESSAGE"));
        assertEquals("default", result.getFirstOrDefault("missing", "default"));
    }
}
