/*
 * Describes one combo box in a frame together with items to preload into it. addFrameItem collects
 * FrameItem objects in order, creating the list on first use. realizeInstance looks up and checks
 * the ComponentComboBox template, builds an InstanceComboBox and runs the inherited realize steps.
 * It then adds each collected item in insertion order. The count and indexed getters treat a list
 * that was never created as empty.
 */
package com.zalrelix.skin;

import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * Represents a frame combo box.
 */
public class FrameComboBox extends FrameComponent
{
    // ------------------------------------------ Instance Fields --------------------------------------------
    private ArrayList frameItems;
    private boolean editable;

    // ------------------------------------- FrameComboBox ---------------------------------------------------
    public FrameComboBox()
    {
        super();

        // The list stays null until the first addFrameItem call, so a combo box with no items
        // holds no list at all.
        frameItems = null;
        editable = false;
    }

    // ------------------------------------- output -------------------------------------------------------
    public void output()
    {
        // Prints only the inherited lines and a blank line; the items are not listed.
        super.output();

        System.out.println("");
    }

    // ------------------------------------------ realizeInstance ----------------------------------------------
    protected void realizeInstance(SkinFrame skinFrame, JComponent parentPanel)
        throws SkinException
    {
        // first find the combo box template
        ComponentTemplate template = skinFrame.getSkin().findTemplate(getTemplate());
        if (template == null)
        {
            throw new SkinException("Unknown template ID: " + getTemplate());
        }

        // verify it is a combo box template
        if (!(template instanceof ComponentComboBox))
        {
            throw new SkinException("ComponentComboBox expected: found " + template.getClass());
        }

        // create the combo box instance
        InstanceComboBox instantrf = new InstanceComboBox(
            skinFrame, (ComponentComboBox)template, this,
            getBorderInsets(skinFrame.getSkin(), template));

        // do common actions
        this.setSkinBounded(true);
        realizeParent(parentPanel, instantrf);
        realizeComponent(skinFrame.getSkin(), instantrf, template);

        // add all the predefined items
        if (frameItems != null)
        {
            // Items are added after the instance is attached and configured, in the order
            // addFrameItem received them.
            for (int i = 0; i < frameItems.size(); ++i)
            {
                instantrf.addItem(frameItems.get(i));
            }
        }
    }

    // ---------------------------------------- getEditable --------------------------------------------
    public boolean getEditable()
    {
        return editable;
    }

    // ------------------------------ setEditable -----------------------------------------------------
    protected void setEditable(boolean editable)
    {
        this.editable = editable;
    }

    // -------------------------------------- addFrameItem ---------------------------------------------
    public void addFrameItem(FrameItem frameItem)
    {
        if (frameItems == null)
        {
            frameItems = new ArrayList();
        }
        frameItems.add(frameItem);
    }

    // ------------------------------------ getFrameItemCount ------------------------------------------
    public int getFrameItemCount()
    {
        // No list yet means zero items.
        if (frameItems == null)
        {
            return 0;
        }
        return frameItems.size();
    }

    // --------------------------------------- getFrameItem -------------------------------------------
    public FrameItem getFrameItem(int index)
    {
        if (frameItems == null)
        {
            return null;
        }
        // An index outside the list returns null, the same result as when there is no list.
        if (index < 0 ||
            index >= frameItems.size())
        {
            return null;
        }
        return ((FrameItem)frameItems.get(index));
    }
}
