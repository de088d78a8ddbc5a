/*
 * Listeners are added and removed under this object's lock. newInstance builds a dynamic proxy of
 * the interface type. Each call on the proxy copies the current list and invokes the same method
 * on every listener, in the order they were added.
 */
package com.bravirel.logging;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners of one listener interface and makes an object of that
 * interface that passes each call on to all of them.
 */
public class ListenerProxy
{
    private final Class type;
    private final List listeners = new ArrayList();

    public ListenerProxy(Class type)
    {
        this.type = type;
    }

    public synchronized void add(Object listener)
    {
        listeners.add(listener);
    }

    public synchronized void remove(Object listener)
    {
        listeners.remove(listener);
    }

    private synchronized Object[] all()
    {
        return listeners.toArray();
    }

    /** An object of the interface that calls every listener. */
    public Object newInstance()
    {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler()
        {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                // Methods declared by Object, such as hashCode and toString, are answered by this
                // ListenerProxy instead of being passed to the listeners.
                if (method.getDeclaringClass() == Object.class)
                {
                    return method.invoke(ListenerProxy.this, args);
                }
                // Working on a copy lets listeners be added or removed during a call without
                // changing the round already under way.
                Object[] targets = all();
                for (int i = 0; i < targets.length; i++)
                {
                    try
                    {
                        method.invoke(targets[i], args);
                    }
                    catch (InvocationTargetException e)
                    {
                        // The listener's own exception is rethrown unwrapped, and the listeners
                        // after it are skipped.
                        throw e.getCause();
                    }
                }
                // Every method returns null, so a listener interface method with a primitive
                // return type would throw NullPointerException when the proxy unboxes it.
                return null;
            }
        });
    }
}
