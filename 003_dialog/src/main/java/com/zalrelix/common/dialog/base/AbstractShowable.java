/*
 * Runs a dialog's show and hide lifecycle on the Swing event thread and keeps a static registry of
 * shown dialogs keyed by parent component. A subclass supplies the SkinDialog through
 * prepareShowable() and its parent through getParent(). showDialog2() registers the pair,
 * optionally disables the parent's component tree and shows the dialog, and a frame listener
 * undoes all of this once the dialog is hidden. hideAll() uses the registry to hide every dialog
 * of one parent, and the public show and hide methods move onto the event thread when called from
 * elsewhere. One instance allows one showing at a time, because the dialog field stays set until
 * the hidden callback clears it.
 */
package com.zalrelix.common.dialog.base;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.skin.SkinFrameListener;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Base class for all dialogs and panels that can be displayed as a dialog. It keeps track of the active dialogs and
 * their parents so that all dialogs of a given parent can be hidden at once. It can also disable the parent while the
 * dialog is shown.
 */
public abstract class AbstractShowable
{
    /**
     * Bit flag for showOptions; when it is set and a parent exists, the parent's component tree is
     * disabled for as long as the dialog is shown.
     */
    public static final int OPT_DISABLE_PARENT = 1;

    /** Enables the Ctrl+Shift+Alt+A listing of active dialogs; read from the CommonDialogsDebug system property. */
    protected static boolean isDEBUG = Boolean.getBoolean("CommonDialogsDebug");

    /**
     * Non-null only while a showing is in progress; set by showDialog2() and cleared in the hidden
     * callback, which is what lets a new show proceed.
     */
    private SkinDialog dialog;

    /**
     * Registry entry pairing a parent with the showable shown over it; both fields are compared by
     * identity in hideAll() and unregisterDialog().
     */
    private static class ActiveDialog
    {
        public final Component parent;

        public final AbstractShowable owner;

        public ActiveDialog(Component parent, AbstractShowable owner)
        {
            this.parent = parent;
            this.owner = owner;
        }
    }

    /**
     * Not synchronized; the register, unregister and hideAll paths reach it from the event thread.
     */
    private static final List activeDialogs;

    static
    {
        if (isDEBUG)
        {
            // The listing reads activeDialogs only when a key event arrives, not at registration
            // time.
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(new KeyEventPostProcessor()
            {
                public boolean postProcessKeyEvent(KeyEvent e)
                {
                    final int requiredModifiersEx = InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK
                            | InputEvent.ALT_DOWN_MASK;
                    // All three of Ctrl, Shift and Alt must be held with A; only the required bits
                    // are masked, so extra modifiers do not prevent the match.
                    if ((e.getModifiersEx() & requiredModifiersEx) == requiredModifiersEx && e.getKeyCode() == KeyEvent.VK_A)
                    {
                        System.out.println("\n\n/*************** Active Dialogs List ***************/");
                        for (Iterator iterator = activeDialogs.iterator(); iterator.hasNext();)
                        {
                            ActiveDialog activeDialog = (ActiveDialog) iterator.next();
                            System.out.println("\tparent = " + activeDialog.parent + "; child = " + activeDialog.owner + ";");
                        }
                        System.out.println("/***************************************************/\n\n");
                    }
                    // Returning false leaves the event unconsumed, so later post-processors and
                    // normal handling still see the keystroke.
                    return false;
                }
            });
        }
        activeDialogs = new LinkedList();
    }

    /**
     * Hides every registered dialog whose parent is the same object as the given one; a null
     * parent matches dialogs that were registered with a null parent.
     */
    public static void hideAll(final Component parent)
    {
        // Off the event thread the call is re-posted and returns at once, so the hiding happens
        // later.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    hideAll(parent);
                }
            });
            return;
        }

        // Matches are collected into a separate list before any hide() call, so removals from
        // activeDialogs caused by hiding cannot disturb this iteration.
        List dialogsToHide = new LinkedList();
        for (Iterator iterator = activeDialogs.iterator(); iterator.hasNext();)
        {
            ActiveDialog activeDialog = (ActiveDialog) iterator.next();
            if (activeDialog.parent == parent)
            {
                dialogsToHide.add(activeDialog);
            }
        }

        for (Iterator iterator = dialogsToHide.iterator(); iterator.hasNext();)
        {
            ActiveDialog activeDialog = (ActiveDialog) iterator.next();
            activeDialog.owner.hide();
        }
    }

    /**
     * Called once per showing from showDialog2(), before the dialog becomes visible.
     */
    private void registerDialog(Component parent)
    {
        activeDialogs.add(new ActiveDialog(parent, this));
    }

    /**
     * Removes only the first entry that matches both parent and owner by identity; if none
     * matches, the list is left unchanged.
     */
    private void unregisterDialog(Component parent)
    {
        for (Iterator iterator = activeDialogs.iterator(); iterator.hasNext();)
        {
            ActiveDialog activeDialog = (ActiveDialog) iterator.next();
            if (activeDialog.parent == parent && activeDialog.owner == this)
            {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Should be overridden by the implementation. Should return a SkinDialog instance that will be shown.
     */
    protected abstract SkinDialog prepareShowable();

    /**
     * Called after the dialog returned by prepareShowable() has been hidden.
     */
    protected void unprepareShowable(SkinDialog dialog)
    {
    }

    /**
     * Should return the parent of the Skin Frame that is prepared in prepareShowable().
     */
    protected abstract Component getParent();

    /**
     * Applies the enabled state to the component and, recursively, to its children, and returns
     * the components this call actually changed, so windowHide() can restore exactly those.
     */
    private List setEnabledTree(final Component component, final boolean enabled, List disabledComponents)
    {
        // A component already in the target state is skipped together with its whole subtree; for
        // example, disabling a panel with children A (enabled) and B (disabled) records the panel
        // and A only, and a panel that is already disabled records nothing.
        if (component.isEnabled() != enabled)
        {
            component.setEnabled(enabled);
            disabledComponents.add(component);
            // A Window is toggled itself, but its contents are not walked.
            if (component instanceof Container && !(component instanceof Window))
            {
                final Container container = (Container) component;
                for (int i = container.getComponentCount() - 1; i >= 0; i--)
                {
                    setEnabledTree(container.getComponent(i), enabled, disabledComponents);
                }
            }
        }
        return disabledComponents;
    }

    /**
     * Core show routine for both modes; it must run on the event thread, which every public caller
     * arranges.
     */
    private void showDialog2(boolean modal, int showOptions, final IHideListener listener)
    {
        // Rejects a second show while the previous showing has not yet reached windowHidden().
        if (dialog != null)
        {
            throw new IllegalStateException("Dialog must be hidden before being shown again.");
        }

        // The dialog is fetched before registration, so a prepareShowable() that throws leaves
        // nothing registered.
        dialog = prepareShowable();

        final Component parent = getParent();
        final List disabledComponents;

        registerDialog(parent);

        // Disabling needs both the flag and a non-null parent; otherwise disabledComponents is
        // null and windowHide() restores nothing.
        if ((showOptions & OPT_DISABLE_PARENT) != 0 && parent != null)
        {
            disabledComponents = setEnabledTree(parent, false, new LinkedList());
        }
        else
        {
            disabledComponents = null;
        }

        SkinFrameListener skinFrameListener = new SkinFrameAdapter()
        {
            // Re-enables the recorded components as hiding begins, then defers to the adapter's
            // own handling.
            public boolean windowHide()
            {
                if (disabledComponents != null)
                {
                    for (Iterator iterator = disabledComponents.iterator(); iterator.hasNext();)
                    {
                        Component component = (Component) iterator.next();
                        component.setEnabled(true);
                    }
                }
                return super.windowHide();
            }

            // Teardown after hiding: detach the listener, unregister, let the subclass clean up,
            // then clear dialog. The listener is called last, so it may call show again without
            // hitting the state check.
            public void windowHidden()
            {
                dialog.removeSkinFrameListener(this);
                unregisterDialog(parent);
                unprepareShowable(dialog);
                dialog = null;
                if (listener != null)
                {
                    listener.hidden(AbstractShowable.this);
                }
            }
        };

        // The listener is attached only for non-modal shows; in the modal case setVisible(true)
        // blocks, and windowHidden() is called directly afterwards instead.
        if (!modal)
        {
            dialog.addSkinFrameListener(skinFrameListener);
        }

        dialog.setModal(modal);
        dialog.setVisible(true);

        if (modal)
        {
            // setVisible(true) blocks for a modal dialog, so once it returns the dialog is hidden.
            skinFrameListener.windowHidden();
        }
    }

    /**
     * Non-modal show with immediate return. The listener, if given, is notified once the dialog is hidden.
     * 
     * @param showOptions
     *            customization options such as OPT_DISABLE_PARENT.
     */
    public void show(final int showOptions, final IHideListener listener)
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    showDialog2(false, showOptions, listener);
                }
            });
        }
        else
        {
            showDialog2(false, showOptions, listener);
        }
    }

    /**
     * Modal show.
     * 
     * @param showOptions
     *            customization options such as OPT_DISABLE_PARENT.
     */
    public void show(final int showOptions)
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            showDialog2(true, 0, null);
        }
        else
        {
            // Off the event thread, a modal show is emulated: a non-modal show runs on the event
            // thread, and the calling thread then blocks until the hidden callback fires.
            final BlockingHideListener listener = new BlockingHideListener();
            try
            {
                SwingUtilities.invokeAndWait(new Runnable()
                {
                    public void run()
                    {
                        showDialog2(false, showOptions, listener);
                    }
                });
                // If the dialog was hidden before this call, the flag is already false and the
                // method returns immediately.
                listener.awaitHidden();
            }
            catch (Exception e)
            {
                // An interruption, or a failure inside showDialog2(), surfaces as an unchecked
                // exception wrapping the cause.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Does nothing when no showing is in progress; cleanup happens through the frame listener, not
     * here.
     */
    private void hideDialog()
    {
        if (dialog != null)
        {
            dialog.setVisible(false);
        }
    }

    /**
     * This method is independent of the modal/non-modal show methods called before. It can be called both in modal and
     * non-modal states.
     */
    public void hide()
    {
        // Off the event thread the hide is posted, and the call returns before the dialog is
        // hidden.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    hideDialog();
                }
            });
        }
        else
        {
            hideDialog();
        }
    }

    /**
     * Passes the hidden callback, which arrives on the event thread, to a caller thread waiting in
     * awaitHidden().
     */
    private static class BlockingHideListener implements IHideListener
    {
        /**
         * A flag is used rather than a bare wait and notify, so a notification sent before the
         * waiter arrives is not lost.
         */
        private boolean waiting = true;

        public synchronized void hidden(AbstractShowable showable)
        {
            waiting = false;
            notify();
        }

        public synchronized void awaitHidden() throws InterruptedException
        {
            // The loop rechecks the flag after each wakeup, so a spurious wakeup keeps waiting.
            while (waiting)
            {
                this.wait();
            }
        }
    }

    /**
     * Describes the current dialog while one is shown, otherwise the default object string; the
     * debug listing prints this.
     */
    public String toString()
    {
        return null != dialog ? dialog.toString() : super.toString();
    }
}
