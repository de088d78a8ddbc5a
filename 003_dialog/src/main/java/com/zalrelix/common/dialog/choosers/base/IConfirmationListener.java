package com.zalrelix.common.dialog.choosers.base;

/**
 * Receives confirmation from a chooser and controls whether confirming is enabled.
 */
public interface IConfirmationListener
{
    /**
     * Notifies when user confirms the option.
     */
    void confirmed();

    /**
     * Allows to enable or disable confirm button
     */
    void setEnabled(boolean enabled);
    
    /**
     * Gives information whether confirm button is enabled or not
     */
    boolean isEnabled();
}
