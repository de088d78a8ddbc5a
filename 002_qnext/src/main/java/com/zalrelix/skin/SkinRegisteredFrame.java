/*
 * Holds one registered skin frame: its template name, the jar, file and resource path passed to
 * the parser, and the flags the registry checks to decide whether to parse it at once or defer it.
 */
package com.zalrelix.skin;

public class SkinRegisteredFrame {

    public String templateName;
    public String jarFile;
    public String fileName;
    public String resourcePath;
    public String controlPath;
    public boolean controlPane;
    public boolean preload;

    public SkinRegisteredFrame(String templateName, boolean controlPane, String controlPath, String jarFile, String fileName, String resourcePath, boolean preload) {
        this.templateName = templateName;
        this.controlPane = controlPane;
        this.controlPath = controlPath;
        this.jarFile = jarFile;
        this.fileName = fileName;
        this.resourcePath = resourcePath;
        this.preload = preload;
    }
}
