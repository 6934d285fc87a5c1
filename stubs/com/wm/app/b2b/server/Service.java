// Plain stand-in for the host server's service invocation.
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.Namespace;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs services registered by name on a pipeline. "wm.server.ns:getNode" is built in: it reads
 * "$name" and puts "node", the node of that name in the namespace set here (null when none).
 */
public class Service {

    /** The body of a service. */
    public interface ServiceHandler {
        void invoke(IData pipeline) throws Exception;
    }

    private static final ConcurrentHashMap<NSName, ServiceHandler> HANDLERS =
        new ConcurrentHashMap<>();

    private static volatile Namespace _namespace;

    static {
        HANDLERS.put(NSName.create("wm.server.ns:getNode"), pipeline -> {
            Namespace ns = _namespace;
            String name = ValuesEmulator.getString(pipeline, "$name");
            Object node = (ns == null || name == null) ? null : ns.getNode(name);
            ValuesEmulator.put(pipeline, "node", node);
        });
    }

    private Service() {
    }

    /** Registers the handler under the name, replacing any earlier one; null removes it. */
    public static void register(NSName name, ServiceHandler handler) {
        if (handler == null) {
            HANDLERS.remove(name);
        } else {
            HANDLERS.put(name, handler);
        }
    }

    /** Sets the namespace the built-in getNode service reads; null for none. */
    public static void setNamespace(Namespace ns) {
        _namespace = ns;
    }

    /**
     * Runs the service on the pipeline (a new one when null).
     * @return the pipeline, as the service left it.
     * @throws Exception when no service has that name, or what the service throws.
     */
    public static IData doInvoke(NSName name, IData pipeline) throws Exception {
        ServiceHandler handler = name == null ? null : HANDLERS.get(name);
        if (handler == null) {
            throw new Exception("Service not found: " + name);
        }
        IData data = pipeline == null ? IDataFactory.create() : pipeline;
        handler.invoke(data);
        return data;
    }
}
