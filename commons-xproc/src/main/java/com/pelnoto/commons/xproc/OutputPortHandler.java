/*
 * Converts one document read from a pipeline output port into a value of the caller's chosen type.
 */
package com.pelnoto.commons.xproc;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.XdmNode;

public interface OutputPortHandler<T>
{
    T handle(Processor saxon, String portName, XdmNode resultNode);
}
