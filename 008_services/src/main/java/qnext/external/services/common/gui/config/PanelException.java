/*
 * Thrown by a step's getWarning; the wizard panel shows its message on the frame's error line.
 */
package qnext.external.services.common.gui.config;

@SuppressWarnings("serial")
public class PanelException extends Exception
{
    // ## constructor(s) ##########################################################################
    public PanelException(String message)
    {
        super(message);
    }
}
