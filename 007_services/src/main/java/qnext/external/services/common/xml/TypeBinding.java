/*
 * Pairs a class with an XML element name, used to create instances on read and to name the root
 * element on write.
 */
package qnext.external.services.common.xml;

public class TypeBinding {
    
    private Class type;
    
    private String  name;
    
   
    public TypeBinding(Class type, String name) {
        this.type = type;
        this.name = name;
    }
    
    public Class getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
