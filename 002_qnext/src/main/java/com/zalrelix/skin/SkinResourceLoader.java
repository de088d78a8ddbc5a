package com.zalrelix.skin;

/**
 * Resolves resource names for the purpose of loading skin resources.
 */
public interface SkinResourceLoader {    
    /**
     * @param resourcePath the path to load the resource from
     * @return the contents of the resource (binary)
     * @throws Exception on all failures
     */    
    public byte[] loadResource(String resourcePath) throws Exception;

   /**
    * Return a String describing the resource.
    * @param resourcePath  The path of the resource
    * @return a description of the resource
    */
    public String resolveResource(String resourcePath);

}
