/*
 * Plain mutable record pairing a name and numeric code with a Class, set either all at once
 * through the three-argument constructor or one field at a time through the setters.
 */
package qnext.client2;

public class ErrorEntry {
    private String name;
    private int code;
    private Class type;
    
    /**
     * Leaves name and type null and code 0 until the setters run.
     */
    public ErrorEntry() {
        super();
    }
    
    public ErrorEntry(String name, int code, Class type) {
        this.name = name;
        this.code = code;
        this.type = type;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public int getCode() {
        return code;
    }
    
    public void setCode(int code) {
        this.code = code;
    }
    
    public Class getType() {
        return type;
    }
    
    public void setType(Class type) {
        this.type = type;
    }
    
}
