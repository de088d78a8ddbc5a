/*
 * Uses reflection to forward add, remove and get calls for node sets to the singleton of the class
 * named in MANAGER_CLASS_NAME. The private constructor loads that class, calls its static
 * getSingleton and looks up three methods that take Object parameters. getInstance creates one
 * shared bridge under a class lock. If any of that setup fails, the static unavailable flag makes
 * every method a no-op that returns null where it has a result.
 */
package qnext.external.services.common.data.test.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import qnext.external.services.debuglog.DebugLog;

/**
 * NodeSetManagerBridge is a test class that uses dynamic loading. if the real class is not loaded,
 * the bridge does 'nothing'. an attempt to load the real class that fails sets a static flag that
 * indicates loading is not possible. thus subsequent bridges don't cause repeated loads.
 */
public class NodeSetManagerBridge {

    private static NodeSetManagerBridge instance;
    private static final String MANAGER_CLASS_NAME = "qnext.external.services.common.data.test.bridge.KNodeSetManager";
    /**
     * Static, so once one construction fails, every later getInstance returns null; the call that
     * failed still gets its bridge, whose methods then do nothing.
     */
    private static boolean unavailable;
    private Class managerClass;
    private Object manager;
    private Method addNodeSetMethod, removeNodeSetMethod, getNodeSetMethod;
    private static final boolean debugEnabled = false;

    private NodeSetManagerBridge() {
        try {
            managerClass = Class.forName(MANAGER_CLASS_NAME);
            Class args[] = {};
            // getSingleton is static, so it is invoked with a null target and no arguments.
            manager = (managerClass.getMethod("getSingleton", args)).invoke(null);
            Class pargs[] = {Object.class, Object.class};
            addNodeSetMethod = managerClass.getMethod("addNodeSet", pargs);
            Class rargs[] = {Object.class};
            removeNodeSetMethod = managerClass.getMethod("removeNodeSet", rargs);
            getNodeSetMethod = managerClass.getMethod("getNodeSet", rargs);
        } catch (Throwable e) {
            unavailable = true;
        }
    }

    public static synchronized NodeSetManagerBridge getInstance() {
        if (true == unavailable) {
            return null;
        }
        if (null == instance) {
            instance = new NodeSetManagerBridge();
        }
        return instance;

    }

    public void addNodeSet(Object nodeSetKey, Object nodeSet) {
        if (unavailable) {
            return;
        }
        try {
            addNodeSetMethod.invoke(manager, nodeSetKey, nodeSet);
        } catch (IllegalAccessException e) {
            DebugLog.log(e);
        } catch (InvocationTargetException e) {
            DebugLog.log(e);
        }
    }

    public void removeNodeSet(Object nodeSetKey) {
        if (unavailable) {
            return;
        }
        try {
            removeNodeSetMethod.invoke(manager, nodeSetKey);
        } catch (IllegalAccessException e) {
            DebugLog.log(e);
        } catch (InvocationTargetException e) {
            DebugLog.log(e);
        }
    }

    public Object getNodeSet(Object nodeSetKey) {
        if (unavailable) {
            return null;
        }
        try {
            // Exceptions from invoke are logged and turn into a null result, the same value
            // returned when the bridge is unavailable.
            return getNodeSetMethod.invoke(manager, nodeSetKey);
        } catch (IllegalAccessException e) {
            DebugLog.log(e);
        } catch (InvocationTargetException e) {
            DebugLog.log(e);
        }
        return null;
    }
}
