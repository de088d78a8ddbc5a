package com.zalrelix.skin;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Frame text editor component descriptor.
 *
 * Frame text editor component descriptor: defines a text editor component to the application.
 * Text editor are used for editing standard text.
 */
public class FrameTextEdit extends FrameComponent
{
    private boolean     password;
    private boolean     textField;
    private boolean     textPane;
    private String      scrollPane;
    private boolean     wrap;
    private boolean     editable;
    private String      url;
    private int         length;
    private int         minimum;
    private String      textTemplate;

    public FrameTextEdit()
    {
        super();
        this.password = false;
        this.textField = false;
        this.textPane = false;
        this.scrollPane = null;
        this.wrap = false;
        this.editable = true;
        this.url = null;
        this.length = 0;
        this.minimum = 0;
        this.textTemplate = null;
    }

    public void output()
    {
        super.output();
        System.out.println("\t\tPassword: "+password);
        System.out.println("\t\tTextField: "+textField);
        System.out.println("\t\tTextPane: "+textPane);
        System.out.println("\t\tScrollPane: "+scrollPane);
        System.out.println("\t\tText Wrap: "+wrap);
        System.out.println("\t\tEditable: "+editable);
        System.out.println("\t\tURL: "+url);
        System.out.println("\t\tLength: "+length);
        System.out.println("\t\tMinimum: "+minimum);
        System.out.println("\t\tTemplate: "+textTemplate);
        System.out.println("");
    }

    // Creation / destruction

    /**
    * Instantiate the frame component.
    *
    * Instantiate a text editor component. The specified component must be a ComponentTextEdit or a
    * ComponentTextEdit extension.
    *
    * @param skinFrame SkinFrame containing the realized frame.
    * @param component JComponent referencing the immediate parent component.
    * @exception com.zalrelix.skin.SkinException on error
    */
    protected void realizeInstance(SkinFrame skinFrame, JComponent component) throws SkinException
    {
        // Raises SkinException for an unknown template ID or for a template that is not a
        // ComponentTextEdit. This happens before any instance is created.
        ComponentTemplate template = skinFrame.getSkin().findTemplate(getTemplate());
        if (template == null) {
            throw new SkinException("Unknown template ID: "+getTemplate());
        }
        if (!(template instanceof ComponentTextEdit)) {
            throw new SkinException("ComponentTextEdit expected: found "+template.getClass());
        }
        // Flags are checked in priority order: password, then text field, then text pane. If
        // several are set, only the first one counts.
        if (password) {
            InstancePassword instance = new InstancePassword(skinFrame, (ComponentTextEdit)template,
                                                             this, getBorderInsets(skinFrame.getSkin(), template));
            // Password and text field instances are never wrapped in a scroll pane, even when
            // scrollPane is set.
            setSkinBounded(true);
            realizeParent(component, instance);
            realizeComponent(skinFrame.getSkin(), instance, template);
        }
        else if (textField) {
            InstanceTextField instance = new InstanceTextField(skinFrame, (ComponentTextEdit)template,
                                                                this,getBorderInsets(skinFrame.getSkin(), template));
            setSkinBounded(true);
            realizeParent(component, instance);
            realizeComponent(skinFrame.getSkin(), instance, template);
        }
        else {
            InstanceQuery instance = null;
            // create desired text component.
            if (textPane == true) {
                instance = (InstanceQuery)new InstanceTextPane(skinFrame, (ComponentTextEdit)template,
                                                                this,getBorderInsets(skinFrame.getSkin(), template));
            } else {
                instance = (InstanceQuery)new InstanceTextEdit(skinFrame, (ComponentTextEdit)template,
                                                                this,getBorderInsets(skinFrame.getSkin(), template));
            }
            // generate a scrollpane for the text component. the scrollpane bounds
            // and frame bounds will be identical.
            if (scrollPane == null) {
                setSkinBounded(true);
                realizeParent(component, instance);
                realizeComponent(skinFrame.getSkin(), instance, template);
            } else {
                // scrollPane is a template ID. An ID that cannot be resolved raises SkinException.
                ComponentTemplate paneTemplate = skinFrame.getSkin().findTemplate(scrollPane);
                if (paneTemplate == null) {
                    throw new SkinException("Unknown scrollpane template ID: "+scrollPane);
                }
                FrameScrollPane frame = new FrameScrollPane();
                // The scroll pane takes over this component's bounds, so the pane and the text
                // view share the same area.
                frame.getBounds().copy(getBounds());
                // set up the scrollpane with the text component as its view.
                InstanceScrollPane pane = new InstanceScrollPane(skinFrame.getSkin(), skinFrame,
                                                (ComponentScrollPane)paneTemplate, frame, paneTemplate.getAttributes().getMargins());
                // The text instance becomes the viewport view instead of being attached to the
                // parent.
                pane.setViewportView(instance.getBaseComponent());
                // Clears the Swing border so that only skin borders are drawn.
                pane.setBorder(null);
                // The skin-bounded flag is set on the helper frame, not on this component.
                frame.setSkinBounded(true);
                realizeParent(component, pane);
                realizeComponent(skinFrame.getSkin(), (JScrollPane)pane, template);
                // calculate insets and area.
                pane.validate();
            }
        }
    }

    // Attribute setters / getters

    /**
    * Return the text password flag for this component.
    *
    * @return boolean containing the defined text password flag.
    */
    public boolean getPassword()
    {
        return password;
    }

    /**
    * Set the text password flag for this component.
    *
    * @param flag boolean containing the defined text password flag.
    */
    public void setPassword(boolean flag)
    {
        password = flag;
    }

    /**
    * Return the text field flag for this component.
    *
    * @return boolean containing the defined text field flag.
    */
    public boolean getTextField()
    {
        return textField;
    }

    /**
    * Set the text field flag for this component.
    *
    * @param flag boolean containing the defined text field flag.
    */
    public void setTextField(boolean flag)
    {
        textField = flag;
    }

    /**
    * Return the text pane flag for this component.
    *
    * @return boolean containing the defined text pane flag.
    */
    public boolean getTextPane()
    {
        return textPane;
    }

    /**
    * Set the text pane flag for this component.
    *
    * @param flag boolean containing the defined text pane flag.
    */
    public void setTextPane(boolean flag)
    {
        textPane = flag;
    }

    /**
    * Return the scrollpane template ID name associated with this component.
    *
    * @return String containing the ID name of the associated scrollpane.
    */
    public String getScrollPane()
    {
        return scrollPane;
    }

    /**
    * Set the scrollpane template ID name associated with this component.
    *
    * @param name String containing the ID name of the associated scrollpane.
    */
    public void setScrollPane(String name)
    {
        scrollPane = name;
    }

    /**
    * Return the text wrapping flag for this component.
    *
    * @return boolean containing the defined text wrap flag.
    */
    public boolean getWrap()
    {
        return wrap;
    }

    /**
    * Set the text wrap flag for this component.
    *
    * @param flag boolean containing the text wrap flag.
    */
    public void setWrap(boolean flag)
    {
        wrap = flag;
    }

    /**
    * Return the text editable flag for this component.
    *
    * @return boolean containing the defined text editable flag.
    */
    public boolean getEditable()
    {
        return editable;
    }

    /**
    * Set the text editable flag for this component.
    *
    * @param flag boolean containing the defined text editable flag.
    */
    public void setEditable(boolean flag)
    {
        editable = flag;
    }

    /**
    * Return the URL attribute for this component.
    *
    * @return String containing the URL data.
    */
    public String getURL()
    {
        return url;
    }

    /**
    * Set the URL attribute for this component.
    *
    * @param flag String containing the URL data.
    */
    public void setURL(String flag)
    {
        url = flag;
    }

    /**
    * Return the maximum length for this component.
    *
    * @return int containing the defined maximum length flag.
    */
    public int getLength()
    {
        return length;
    }

    /**
    * Set the maximum length for this component.
    *
    * @param arg int containing the maximum length.
    */
    public void setLength(int arg)
    {
        length = arg;
    }

    /**
    * Return the minimum length for this component.
    *
    * @return int containing the defined minimum length flag.
    */
    public int getMinimum()
    {
        return minimum;
    }

    /**
    * Set the minimum length for this component.
    *
    * @param arg int containing the minimum length.
    */
    public void setMinimum(int arg)
    {
        minimum = arg;
    }

    /**
    * Return the editor template ID for this component.
    *
    * @return String containing the editor template ID.
    */
    public String getTextTemplate()
    {
        return textTemplate;
    }

    /**
    * Set the editor template ID for this component.
    *
    * @param tid String containing the editor template ID.
    */
    public void setTextTemplate(String tid)
    {
        textTemplate = tid;
    }

}
