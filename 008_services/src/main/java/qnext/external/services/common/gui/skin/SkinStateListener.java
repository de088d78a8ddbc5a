/*
 * Adds activation and deactivation callbacks to SkinActionHandler for handlers that track their
 * state.
 */
package qnext.external.services.common.gui.skin;

public interface SkinStateListener extends SkinActionHandler
{
    void onActivate();
    
    void onDeactivate();
}
