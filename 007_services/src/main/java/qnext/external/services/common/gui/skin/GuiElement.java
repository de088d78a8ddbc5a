package qnext.external.services.common.gui.skin;

/**
 * A part of a service's skinned user interface.
 */
public interface GuiElement
{
}
