/*
 * Gives code outside the skin a way to build skinned windows and parts from the skin's registered
 * templates. Dialogs wrap a SkinDialog around a registered frame and return null after a message
 * on standard error when it cannot be built. Child templates are realized into a caller's panel
 * and recorded in the frame's SkinWindow, so that its callback and layout follow the panel. Single
 * components take the named template only when it has the expected template class, and otherwise
 * use a fresh default template, so the casts below always hold.
 */
package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

/**
 * Services of a skin for code outside it: skinned dialogs from registered frames, frame templates
 * realized into panels of a window (child templates), and single skinned components built from
 * the skin's default templates.
 */
public class SkinUtility
{
    /**
     * Shared by every component built here that has no border of its own, so it must never be
     * changed.
     */
    private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);

    private Skin skin;

    public SkinUtility(Skin skin)
    {
        this.skin = skin;
    }

    public Skin getSkin()
    {
        return skin;
    }

    public SkinMenu getSkinMenu()
    {
        return skin.skinMenu;
    }

    public boolean frameExists(String name)
    {
        return skin.frameExists(name);
    }

    public static ImageIcon createImageIcon(byte[] data)
    {
        // A null array gives a null icon rather than an exception, so callers can pass an image
        // lookup that found nothing.
        return (data == null) ? null : new ImageIcon(data);
    }

    // --- dialogs ---

    /**
     * A dialog of the registered frame frameName; null (after a message) when the frame cannot be
     * built.
     */
    public SkinDialog createSkinDialog(ApplicationCallback callback, JFrame owner, String frameName, boolean modal, Dimension size)
    {
        try
        {
            // The null argument is the same one the JDialog overload passes; only the owner type
            // differs between the two.
            return new SkinDialog(skin, callback, owner, frameName, null, modal, size);
        }
        catch (SkinException e)
        {
            System.err.println("SkinUtility: cannot build dialog " + frameName + ": " + e.getMessage());
            return null;
        }
    }

    public SkinDialog createSkinDialog(ApplicationCallback callback, JDialog owner, String frameName, boolean modal, Dimension size)
    {
        try
        {
            return new SkinDialog(skin, callback, owner, frameName, null, modal, size);
        }
        catch (SkinException e)
        {
            System.err.println("SkinUtility: cannot build dialog " + frameName + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * A dialog of the frame frameName whose title is the string table entry title (the entry name
     * itself when the table has none), sizeable when resize is set, at least minimumSize large.
     */
    public SkinDialog createTemplateSkinFrame(String frameName, String title, boolean resize, Dimension minimumSize, JFrame owner)
    {
        // The dialog is built non-modal, without a callback, and with minimumSize as its starting
        // size.
        SkinDialog dialog = createSkinDialog(null, owner, frameName, false, minimumSize);
        if (dialog == null)
            return null;
        // When the string table has no entry, the title text itself is shown both as the window
        // title and in the skinned title labels.
        String text = skin.findStringTableEntry(title, true);
        dialog.setTitleAbsolute((text != null) ? text : title);
        dialog.getSkinContentPane().setTitle((text != null) ? text : title);
        // With a null minimumSize setSizeable is not called, so only the dialog's resizable flag
        // changes. Otherwise the upper limit is a fixed 10000 by 10000.
        if (resize && (minimumSize != null))
            dialog.getSkinContentPane().setSizeable(true, minimumSize.width, minimumSize.height, 10000, 10000);
        dialog.setResizable(resize);
        return dialog;
    }

    /**
     * The same, with content placed to fill the dialog's content panel.
     */
    public SkinDialog createTemplateSkinFrame(String frameName, String title, boolean resize, JComponent content, JFrame owner)
    {
        // The cast picks the Dimension overload, which would otherwise be ambiguous with this one
        // for a null argument.
        SkinDialog dialog = createTemplateSkinFrame(frameName, title, resize, (Dimension)null, owner);
        if ((dialog == null) || (content == null))
            return dialog;
        // The content fills the content container, not the dialog, so the frame's title and border
        // parts stay in place around it.
        final java.awt.Container panel = dialog.getSkinContentPane().getContentContainer();
        panel.setLayout(new java.awt.BorderLayout());
        panel.add(content, java.awt.BorderLayout.CENTER);
        // Validating here lays the content out before the dialog is first shown.
        panel.validate();
        return dialog;
    }

    // --- child templates ---

    /**
     * Realizes the frame template into the panel of the frame's window; its component IDs and tags
     * get the suffix "." + index. Application actions of the new components also go to the
     * callback.
     */
    public void addChildTemplate(SkinFrame frame, ApplicationCallback callback, String templateName, JPanel panel, int index)
    {
        FrameTemplate template = skin.findFrameTemplate(templateName);
        if (template == null)
        {
            System.err.println("SkinUtility: unknown frame template " + templateName);
            return;
        }
        // When withIndex gives null, a plain copy is realized, so the registered template itself
        // is not the one realized into the panel.
        FrameTemplate child = template.withIndex(index);
        if (child == null)
            child = template.copy();
        try
        {
            // A null layout keeps the bounds that resizeComponents sets; layoutChildren calls
            // doLayout on every container, which a layout manager would use to move them.
            panel.setLayout(null);
            child.realizeFrame(frame, null, null, panel);
            SkinWindow window = frame.getSkinContentPane();
            // The record must exist before any action arrives, so that findInstanceCallback can
            // route the new components' actions to this callback.
            window.addChildTemplate(panel, callback, templateName);
            // State actions are registered only for the panel's new components, so instances
            // already in the window are not registered twice.
            window.initComponents(panel.getComponents());
            // Only the panel's contents are placed here, not the panel itself; its own size stays
            // with its parent.
            window.resizeComponents(panel);
            // The panel is the caller's: its components follow the size its own parent gives it.
            panel.addComponentListener(new ComponentAdapter()
            {
                public void componentResized(ComponentEvent e)
                {
                    window.resizeComponents(panel);
                }
            });
        }
        catch (SkinException e)
        {
            System.err.println("SkinUtility: cannot realize " + templateName + ": " + e.getMessage());
        }
    }

    public void removeChildTemplate(SkinFrame frame, JPanel panel)
    {
        // The panel stays in its parent; only its contents and its record are removed.
        removeChildTemplate(frame, panel, false);
    }

    /**
     * Closes and removes the components of a child template from its panel; detach also takes the
     * panel out of its parent.
     */
    public void removeChildTemplate(SkinFrame frame, JPanel panel, boolean detach)
    {
        if ((frame == null) || (panel == null))
            return;
        SkinWindow window = frame.getSkinContentPane();
        // The true flag takes the closed components out of the panel, so the panel is left empty
        // and can receive another template.
        window.closeComponents(panel.getComponents(), true);
        // Every record for this panel is dropped, so findInstanceCallback no longer routes
        // anything to its callback.
        window.removeChildTemplate(panel);
        if (detach && (panel.getParent() != null))
            panel.getParent().remove(panel);
    }

    // --- single components ---

    private ComponentTemplate template(String name, ComponentTemplate fallback)
    {
        // A null name skips the lookup and goes straight to the fallback.
        ComponentTemplate t = (name != null) ? skin.findTemplate(name) : null;
        // A template of another class under this name is ignored. For example, if "OK" names a
        // plain ComponentTemplate, createTemplateButton("OK") gets the new ComponentButton. This
        // is what keeps the callers' casts from failing.
        return ((t != null) && fallback.getClass().isInstance(t)) ? t : fallback;
    }

    public InstanceLabel createTemplateLabel()
    {
        return createTemplateLabel("Default.Static");
    }

    public InstanceLabel createTemplateLabel(String templateName)
    {
        return new InstanceLabel(skin, template(templateName, new ComponentTemplate()), new FrameLabel(), NO_INSETS);
    }

    public InstanceImage createTemplateImage()
    {
        return new InstanceImage(skin, template("Default.Static", new ComponentTemplate()), new FrameImage(), NO_INSETS);
    }

    public InstanceButton createTemplateButton(String templateName)
    {
        ComponentButton t = (ComponentButton)template(templateName, new ComponentButton());
        FrameButton component = new FrameButton();
        // The requested name is recorded on the component even when the fallback template was
        // used.
        component.setTemplate(templateName);
        // A button takes its border insets from its template; the other components here get none.
        return new InstanceButton(skin, t, component, component.getBorderInsets(skin, t));
    }

    public InstanceCheckBox createTemplateCheckBox()
    {
        ComponentCheckBox t = (ComponentCheckBox)template("Default.CheckBox", new ComponentCheckBox());
        return new InstanceCheckBox(skin, t, new FrameCheckBox(), NO_INSETS);
    }

    public InstanceComboBox createTemplateComboBox()
    {
        ComponentComboBox t = (ComponentComboBox)template("Default.ComboBox", new ComponentComboBox());
        return new InstanceComboBox(skin, t, new FrameComboBox(), NO_INSETS);
    }

    public InstanceTextField createTemplateTextField()
    {
        ComponentTextEdit t = (ComponentTextEdit)template("Default.TextField", new ComponentTextEdit());
        FrameTextEdit component = new FrameTextEdit();
        // Marks the edit as a single-line field before the instance reads it.
        component.setTextField(true);
        return new InstanceTextField(skin, t, component, NO_INSETS);
    }

    /**
     * A text pane (or plain text area when pane is false), inside a default scroll pane when
     * scroll is set.
     */
    public JComponent createTemplateTextEdit(boolean scroll, boolean pane)
    {
        // A pane and a plain edit look up different default template names but share the
        // ComponentTextEdit template class.
        ComponentTextEdit t = (ComponentTextEdit)template(pane ? "Default.TextPane" : "Default.TextEdit", new ComponentTextEdit());
        FrameTextEdit component = new FrameTextEdit();
        component.setTextPane(pane);
        JComponent text = pane ? (JComponent)new InstanceTextPane(skin, t, component, NO_INSETS)
                               : (JComponent)new InstanceTextEdit(skin, t, component, NO_INSETS);
        if (!scroll)
            return text;
        // The wrapping scroll pane is always non-opaque, so the background behind it shows
        // through.
        InstanceScrollPane scrollPane = createTemplateScrollPane("Default.ScrollPane", false);
        scrollPane.setViewportView(text);
        return scrollPane;
    }

    public JComponent createTemplateTree(boolean scroll)
    {
        ComponentTree t = (ComponentTree)template("Default.Tree", new ComponentTree());
        InstanceTree tree = new InstanceTree(skin, t, new FrameTree(), NO_INSETS);
        if (!scroll)
            return tree;
        InstanceScrollPane scrollPane = createTemplateScrollPane("Default.ScrollPane", false);
        scrollPane.setViewportView(tree);
        return scrollPane;
    }

    /**
     * A scroll pane of the named template (a plain one when the skin has none); opaque sets its
     * opacity and that of its viewport.
     */
    public InstanceScrollPane createTemplateScrollPane(String templateName, boolean opaque)
    {
        // The scroll pane is built with a null first argument.
        ComponentScrollPane t = (ComponentScrollPane)template(templateName, new ComponentScrollPane());
        InstanceScrollPane scrollPane;
        try
        {
            scrollPane = new InstanceScrollPane(skin, null, t, new FrameScrollPane(), NO_INSETS);
        }
        catch (SkinException e)
        {
            System.err.println("SkinUtility: scroll pane " + templateName + ": " + e.getMessage());
            try
            {
                // When the named template fails to build, a default template is tried. If that
                // fails too, the unchecked exception is thrown, so this method never returns null.
                scrollPane = new InstanceScrollPane(skin, null, new ComponentScrollPane(), new FrameScrollPane(), NO_INSETS);
            }
            catch (SkinException plain)
            {
                throw new IllegalStateException(plain.getMessage());
            }
        }
        scrollPane.setOpaque(opaque);
        // The viewport is set as well; it would otherwise paint its own background over a
        // non-opaque pane.
        scrollPane.getViewport().setOpaque(opaque);
        return scrollPane;
    }

    /**
     * Puts the text pane into a scroll pane of the named template.
     */
    public InstanceScrollPane wrapInScrollPane(InstanceTextPane pane, String templateName)
    {
        // The scroll pane copies the pane's opacity, so an opaque text pane sits in an opaque
        // scroll pane and a transparent one in a transparent scroll pane.
        InstanceScrollPane scrollPane = createTemplateScrollPane(templateName, pane.isOpaque());
        scrollPane.setViewportView(pane);
        return scrollPane;
    }

    // --- popups and files ---

    /**
     * Makes the skinned items of a popup measure themselves again the next time it opens, e.g.
     * after items were added or changed.
     */
    public static void resetPopup(JPopupMenu popup)
    {
        // Only the popup's direct elements are visited; items inside a submenu are reached only
        // through that submenu.
        MenuElement[] elements = popup.getSubElements();
        for (int i = 0; i < elements.length; i++)
        {
            if (elements[i] instanceof InstanceMenuItem)
            {
                InstanceMenuItem item = (InstanceMenuItem)elements[i];
                // The text is set to its current value; together with clearing the cached sizes,
                // the item has to measure itself again.
                item.setText(item.getText());
                item.setSizes(null);
            }
            else if (elements[i] instanceof InstanceMenu)
            {
                InstanceMenu menu = (InstanceMenu)elements[i];
                menu.setText(menu.getText());
                menu.setSizes(null);
            }
        }
        // Marks the popup's layout as out of date so the new item sizes are used when it is next
        // shown.
        popup.invalidate();
    }

    public String[] getOpenFileName(int trigger, JFrame parent, String title, String defaultFile, String extensions,
                                    String[] descriptions, int defaultIndex, boolean multi, boolean browse)
    {
        // The call goes straight to the skin's bridge with its arguments unchanged.
        return skin.getBridge().getOpenFileName(trigger, parent, title, defaultFile, extensions, descriptions,
                                                defaultIndex, multi, browse);
    }
}
