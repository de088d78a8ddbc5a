package qnext.external.services.common.gui.skin;

public interface SkinStateListener extends SkinViewer
{
    void onActivate();
    
    void onDeactivate();
}
