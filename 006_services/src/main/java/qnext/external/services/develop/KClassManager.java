/*
 * Maps names to Class objects through one lazily created shared instance; callers register classes
 * by name and look them up later by the same name.
 */
package qnext.external.services.develop;

import java.util.HashMap;

public class KClassManager {
    private HashMap classes = new HashMap();

    private static KClassManager instance;
    private KClassManager() {
    }

    public static KClassManager getSingleton() {
        if (null == instance) {
            instance = new KClassManager();
        }
        return instance;
    }

    public void registerClass(String className, Class classRef) {
        classes.put(className, classRef);
    }

    public Class getClass(String className) {
        // An unknown name gives null, and registering a name again replaces the class stored
        // before.
        return (Class)classes.get(className);
    }
}
