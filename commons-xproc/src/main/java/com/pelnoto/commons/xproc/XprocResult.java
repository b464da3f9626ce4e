/*
 * Collects handled output documents by port name, keeping each port's documents in the order they
 * were added. XprocRunner fills it during run, and callers read it back either with a default for
 * absent ports or with a PORT_NOT_FOUND error.
 */
package com.pelnoto.commons.xproc;

import com.pelnoto.commons.exceptions.ApplicationException;
import com.pelnoto.commons.xproc.exceptions.XProcErrorType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XprocResult<T>
{
    Map<String, List<T>> map = new HashMap<>();

    public void add(String port, T handled)
    {
        if (!map.containsKey(port))
        {
            map.put(port, new ArrayList<>());
        }
        map.get(port).add(handled);
    }

    public T getFirstOrDefault(String port, T defaultValue)
    {
        // An unknown port and a port with an empty list both yield the default.
        return map.getOrDefault(port, new ArrayList<>()).stream().findFirst().orElse(defaultValue);
    }

    public T getPortFirst(final String port)
    {
        // Throws PORT_NOT_FOUND for an unknown port; a list filled only through add always holds
        // at least one element, so get(0) then succeeds.
        List<T> portList = getPort(port);
        return portList.get(0);
    }

    public List<T> getPort(final String port)
    {
        if(!map.containsKey(port))
        {
            throw new ApplicationException(XProcErrorType.PORT_NOT_FOUND, "port not found").addContextValue("port", port);
        }
        return map.get(port);
    }
}
