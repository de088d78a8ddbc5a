/*
 * Builds a SkinDialog from a skin frame, looks up the four navigation buttons, the page host and
 * the status label once in the constructor, and then serves as the window's ApplicationCallback.
 * setWizardPane swaps pages into the host; the current page receives every application action and
 * has a say in closing. A close by the user passes through the frame listener, which asks
 * processClose of the wizard and then of the page. hide bypasses both by raising the hiding flag
 * around setVisible(false). Pages share values through the user object table.
 */
package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A skinned multi-page dialog. Its frame ("WIZARD" unless named) holds the buttons cancel, back,
 * next and finish, a panel pane for the page and a label Status; each page is a frame realized
 * into that panel by setWizardPane, whose components are found under the IDs
 * convertComponentForChild gives. The window's application actions go to the current page.
 */
public class Wizard implements ApplicationCallback
{
    /**
     * Suffix added to the IDs of the page's components.
     */
    public static final int CHILD_INDEX = 0;
    /**
     * Identity under which errors are registered with the status control and then shown by
     * setError.
     */
    private static final int STATUS_ERROR = 2;

    public Skin skin;
    /**
     * The wizard's window, for SkinWindow.updateSizedWindow.
     */
    protected SkinFrame sizedWindow;

    private SkinDialog dialog;
    private Container paneHost;
    private WizardPane pane = null;
    private String paneFrame = null;
    private InstanceButton cancelButton;
    private InstanceButton backButton;
    private InstanceButton nextButton;
    private InstanceButton finishButton;
    private StatusControl statusControl;
    private Hashtable userObjects = new Hashtable();
    private boolean hiding = false;

    public Wizard(Skin skin, JFrame frame, String title, Dimension size)
    {
        this(skin, "WIZARD", frame, title, size, true);
    }

    /**
     * Builds the wizard's window from the frame frameName. A frame the skin cannot build is a
     * programming error (IllegalStateException).
     */
    public Wizard(Skin skin, String frameName, JFrame frame, String title, Dimension size, boolean modal)
    {
        this.skin = skin;
        try
        {
            dialog = new SkinDialog(skin, this, frame, frameName, null, modal, size);
        }
        catch (SkinException e)
        {
            throw new IllegalStateException("Cannot build wizard frame " + frameName + ": " + e.getMessage());
        }
        sizedWindow = dialog;
        if (title != null)
        {
            dialog.setTitle(title);
            dialog.getSkinContentPane().setTitle(title);
        }

        SkinWindow window = dialog.getSkinContentPane();
        cancelButton = (InstanceButton)window.findComponent("cancel", InstanceButton.class, true);
        backButton = (InstanceButton)window.findComponent("back", InstanceButton.class, true);
        nextButton = (InstanceButton)window.findComponent("next", InstanceButton.class, true);
        finishButton = (InstanceButton)window.findComponent("finish", InstanceButton.class, true);
        InstanceQuery host = window.findComponent("pane", true);
        // Without a pane component the page host is the window's content container; setWizardPane
        // realizes pages only into a JPanel host.
        paneHost = (host != null) ? (Container)host.getBaseComponent() : window.getContentContainer();
        statusControl = new StatusControl((InstanceLabel)window.findComponent("Status", InstanceLabel.class, true));
        // Errors use the skin's Status.Error.Color, with dark red (128, 0, 0) passed as the
        // fallback.
        statusControl.registerIdentity(STATUS_ERROR, "error", skin.resolveColor("Status.Error.Color", new Color(128, 0, 0)));

        dialog.addSkinFrameListener(new SkinFrameAdapter()
        {
            public boolean windowHide()
            {
                // Allows the hide at once while hide() is running; otherwise the wizard's
                // processClose and then the page's must both return true, and the page is asked
                // only when the wizard agrees.
                return hiding || (processClose() && ((pane == null) || pane.processClose()));
            }
        });
    }

    public SkinFrame getSkinFrame()
    {
        return dialog;
    }

    /**
     * The ID under which a component of the page's frame is found in the wizard's window.
     */
    public static String convertComponentForChild(String id)
    {
        // With CHILD_INDEX 0, a page component with ID name is found as name.0.
        return id + "." + CHILD_INDEX;
    }

    /**
     * Shows the page: the frame frameName replaces the previous page in the pane panel, and its
     * application actions go to the page from now on.
     */
    public void setWizardPane(String frameName, WizardPane newPane)
    {
        // paneFrame is null before the first page, so there is nothing to remove then.
        if ((paneFrame != null) && (paneHost instanceof JPanel))
        {
            skin.utility.removeChildTemplate(dialog, (JPanel)paneHost, false);
        }
        pane = newPane;
        paneFrame = frameName;
        // A host that is not a JPanel gets no page frame, but the new page still receives the
        // actions.
        if (paneHost instanceof JPanel)
        {
            skin.utility.addChildTemplate(dialog, null, frameName, (JPanel)paneHost, CHILD_INDEX);
        }
        SkinWindow.updateSizedWindow(dialog, true, true);
    }

    /**
     * Enables the cancel, back, next and finish buttons.
     */
    public void setControlStates(boolean cancel, boolean back, boolean next, boolean finish)
    {
        enable(cancelButton, cancel);
        enable(backButton, back);
        enable(nextButton, next);
        enable(finishButton, finish);
    }

    /**
     * A button field that the lookup left null is skipped.
     */
    private static void enable(InstanceButton button, boolean enabled)
    {
        if (button != null)
            button.setEnabled(enabled);
    }

    public void setStatus(String status)
    {
        statusControl.setStatus(status);
    }

    /**
     * Shows an error for a while in the status line.
     */
    public void setError(String error)
    {
        statusControl.setTimedStatus(STATUS_ERROR, error);
    }

    public Object getUserObject(String key)
    {
        return userObjects.get(key);
    }

    /**
     * Stores a value for the pages; null removes it.
     */
    public void putUserObject(String key, Object value)
    {
        // Hashtable rejects null values with NullPointerException, so a null value removes the key
        // instead; a null key still throws.
        if (value == null)
            userObjects.remove(key);
        else
            userObjects.put(key, value);
    }

    /**
     * Returns whether the window may be closed by the user (close box, Escape, Cancel).
     */
    public boolean processClose()
    {
        // Always true here; a subclass can veto closing by the user, and windowHide checks this
        // before the page's own processClose.
        return true;
    }

    /**
     * Passes the window's application actions to the current page; without one, Cancel closes
     * the wizard.
     */
    public void parseAction(InstanceQuery query, String[] tokens, int count)
    {
        // tokens[2] is read only when count exceeds 2; when a page is present, the page handles
        // Cancel itself.
        if (pane != null)
            pane.parseAction(query, tokens, count);
        else if ((count > 2) && tokens[2].equalsIgnoreCase("cancel") && processClose())
            hide();
    }

    /**
     * Shows the wizard; a modal wizard returns once it is hidden.
     */
    public void show()
    {
        dialog.setVisible(true);
    }

    /**
     * Hides the wizard whatever processClose says.
     */
    public void hide()
    {
        // The flag makes windowHide allow the hide without asking processClose; the finally block
        // resets it even if setVisible throws.
        hiding = true;
        try
        {
            dialog.setVisible(false);
        }
        finally
        {
            hiding = false;
        }
    }

    public void dispose()
    {
        dialog.dispose();
        // After dispose, actions no longer reach the old page, and windowHide asks only the
        // wizard.
        pane = null;
    }
}
