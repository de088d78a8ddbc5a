/*
 * Base class for wizard pages: parseAction turns the command token of an action into a call to
 * processNext, processBack, processFinish or processCancel, which a subclass overrides. By default
 * these do nothing or allow the action.
 */
package com.zalrelix.skin;

/**
 * One page of a Wizard. A page shows itself with parentWizard.setWizardPane and sets the wizard's
 * buttons; the wizard passes it every application action of its window, and the buttons' actions
 * ("application:wizard:next", back, finish, cancel) reach the process methods. The wizard is held
 * under each of the names the pages use for it.
 */
public class WizardPane implements ApplicationCallback
{
    /**
     * All four fields hold the same wizard, set once in the constructor.
     */
    protected Wizard parentWizard;
    protected Wizard ownerWizard;
    protected Wizard owner;
    protected Wizard wizard;

    /**
     * wizard may be null for a page not shown in a wizard.
     */
    public WizardPane(Wizard wizard)
    {
        this.parentWizard = wizard;
        this.ownerWizard = wizard;
        this.owner = wizard;
        this.wizard = wizard;
    }

    public void processNext()
    {
    }

    public void processBack()
    {
    }

    public void processFinish()
    {
    }

    /**
     * Returns whether the wizard may close after Cancel.
     */
    public boolean processCancel()
    {
        return true;
    }

    /**
     * Returns whether the wizard window may be closed.
     */
    public boolean processClose()
    {
        return true;
    }

    /**
     * The third token names the command; a Cancel the page allows closes the wizard.
     */
    public void parseAction(InstanceQuery query, String[] tokens, int count)
    {
        // Shorter actions carry no command and are ignored, as are unknown commands; for example,
        // tokens application, wizard, Next with count 3 call processNext, because the match
        // ignores case.
        if (count < 3)
            return;
        String command = tokens[2];
        if (command.equalsIgnoreCase("next"))
            processNext();
        else if (command.equalsIgnoreCase("back"))
            processBack();
        else if (command.equalsIgnoreCase("finish"))
            processFinish();
        else if (command.equalsIgnoreCase("cancel"))
        {
            // Without a parent wizard there is nothing to hide, so only processCancel runs.
            if (processCancel() && (parentWizard != null))
                parentWizard.hide();
        }
    }
}
