package qnext.external.services.common.data.test.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import qnext.external.services.debuglog.DebugLog;

/**
 * nodeviewer bridge is a test class that uses dynamic loading. if the real class is not loaded,
 * the bridge does 'nothing'. an attempt to load the real class that fails sets a static flag that
 * indicates loading is not possible. thus subsequent bridges don't cause repeated loads.
 */
public class NodeViewerBridge {

    /**
     * Holds one instance per class loader.
     */
    private static NodeViewerBridge instance;
    private static final String FACTORY_CLASS_NAME = "qnext.external.services.common.data.test.nodeview.KNodeViewerFactory";
    /**
     * Once set, it stays true, so getInstance returns null from then on.
     */
    private static boolean unavailable;
    private Class factoryClass;
    private Object factory;
    private Method registerMethod;

    private NodeViewerBridge() {
        try {
            factoryClass = Class.forName(FACTORY_CLASS_NAME);
            Class args[] = {};
            factory = (factoryClass.getMethod("getSingleton", args)).invoke(null);
            Class pargs[] = {Class.class, Object.class};
            registerMethod = factoryClass.getMethod("registerNodeViewer", pargs);
        } catch (Throwable e) {
            unavailable = true;
        }
    }

    /**
     * Callers must check for null.
     */
    public static synchronized NodeViewerBridge getInstance() {
        if (true == unavailable) {
            return null;
        }
        if (null == instance) {
            instance = new NodeViewerBridge();
        }
        return instance;

    }

    public void registerViewer(Class c, Object o) {
        if (unavailable) {
            return;
        }
        try {
            // Failures are only logged, and the caller is not told about them.
            registerMethod.invoke(factory, c, o);
        } catch (IllegalAccessException e) {
            DebugLog.log(e);
        } catch (InvocationTargetException e) {
            DebugLog.log(e);
        }
    }
}
