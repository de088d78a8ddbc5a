/*
 * Base of every component template: it keeps a name, which starts as "Default", and a
 * ComponentAttributes object created with the template. Subclasses call output first through
 * super.output, which prints the name and runtime class and then has the attributes print
 * themselves. The subclass then adds its own lines. Only subclasses and classes in this package
 * can rename a template, since setName is protected.
 */
package com.zalrelix.skin;

/**
 * Top level class for all other component templates.
 */
public class ComponentTemplate
{
    // --------------------------------- Instance Fields --------------------------------------
    private String name;
    private ComponentAttributes attributes;

    // ------------------------------- ComponentTemplate ---------------------------------------
    public ComponentTemplate()
    {
        name = "Default";
        // Created once per template and handed out by getAttributes itself, so callers change this
        // template's attributes directly.
        attributes = new ComponentAttributes();
    }

    // -------------------------------------- output ------------------------------------------
    public void output()
    {
        System.out.println("\tTemplate Name: " + name);
        System.out.println("\tTemplate: " + this.getClass());

        attributes.output();
    }

    // --------------------------------------- getName ----------------------------------------
    public String getName()
    {
        return name;
    }

    // --------------------------------------- setName ----------------------------------------
    protected void setName(String n)
    {
        name = n;
    }

    // --------------------------------------- getAttributes -----------------------------------
    public ComponentAttributes getAttributes()
    {
        return attributes;
    }
}
