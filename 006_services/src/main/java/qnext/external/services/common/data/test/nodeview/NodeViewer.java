/*
 * Contract for rendering one node object into a Swing panel using a skin.
 */
package qnext.external.services.common.data.test.nodeview;

import javax.swing.JPanel;

import qnext.services.api.SkinAPI;

public interface NodeViewer
{
  public void view(SkinAPI skin, Object node, JPanel panel);
}
