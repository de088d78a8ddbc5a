/*
 * Runs the skinned ignore entry editor for a parent dialog and reports the result to a parent
 * SkinStateListener. The constructor wires the IgnoreEditPanel context to the skin API and the
 * parent dialog, installs an action handler owned by this object, and builds the skin dialog.
 * loadFrom() or loadDefaults() copies an entry into the fields, disables the parent and shows the
 * editor. onActivate() or onDeactivate() then re-enables the parent and forwards to the listener.
 */
package qnext.external.services.irc.qnext.gui.qnext.ignore.edit;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;

import javax.swing.JDialog;

import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.skin.AbstractSkinDialogView;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.skin.SkinStateListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractConfigDialogPanel;
import qnext.external.services.irc.qnext.gui.qnext.dcc.ConfigButtonListener;
import qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreEntry;
import qnext.services.api.SkinAPI;

public class IgnoreDialog extends AbstractSkinDialogView implements ConfigButtonListener
{
  private final SkinDialog dialog;

  private final SkinStateListener parentListener;

  private final IgnoreEditPanel panel;

  private SkinFrameAdapter frameListener;

  private String nick;

  private String note;

  public IgnoreDialog(SkinAPI api, SkinDialog dialog, SkinStateListener parentListener)
  {
    this.dialog = dialog;

    this.parentListener = parentListener;

    // create panel
    this.panel = new IgnoreEditPanel();
    this.model = this.panel.getContext();
    this.model.setSkinApi(api);
    this.model.setDialog((JDialog) dialog);
    this.model.setFrame(dialog.getFrame());

    ApplicationActionHandler handler = new AbstractConfigDialogPanel()
    {
      @Override
      protected String getActionName()
      {
        return IgnoreEditSkin.getInstance().getActionPrefix();
      }
    };
    // The anonymous handler takes this dialog as its owner and listens under the IgnoreEditSkin
    // action prefix.
    handler.setOwner(this);

    this.frameListener = new SkinFrameAdapter()
    {
      public void windowHidden()
      {
        // Hiding the window by any means counts as a cancel, so the parent is re-enabled and told
        // onDeactivate().
        onDeactivate();
      }
    };

    this.model.setCallback(handler);
    this.model.getLayout().createSkinDialog();
    this.model.getSkinFrame().addSkinFrameListener(this.frameListener);
  }

  public void onResize()
  {
    // do nothing
  }

  @Override
  public void dispose()
  {
    // Removal of the listener is deferred through ComponentLayout.invokeLater, while
    // super.dispose() runs at once.
    ComponentLayout.invokeLater(new Runnable()
    {
      public void run()
      {
        // deregister frame listener
        model.getSkinFrame().removeSkinFrameListener(frameListener);
      }
    });

    super.dispose();
  }

  // --------------------------------------------
  // EDIT FIELDS

  public String getNick()
  {
    return this.nick;
  }

  public void setNick(String nick)
  {
    this.nick = nick;
  }

  public String getNote()
  {
    return this.note;
  }

  public void setNote(String note)
  {
    this.note = note;
  }

  // --------------------------------------------
  // PANEL LOGIC

  public final void loadFrom(IgnoreEntry entry)
  {
    setNick(entry.getNick());
    setNote(entry.getNote());

    pushToPanel();
  }

  public final void loadDefaults()
  {
    loadFrom(new IgnoreEntry());
  }

  private void pushToPanel()
  {
    // The parent stays disabled while the editor is open; only onActivate() and onDeactivate()
    // enable it again.
    this.dialog.setEnabled(false);

    this.panel.setNick(this.nick);
    this.panel.setNote(this.note);
    this.panel.focusNick();

    setDialogVisible(true);
  }

  public void onActivate()
  {
    this.dialog.setEnabled(true);
    this.dialog.requestFocus();

    // Only an accept copies the typed text into nick and note; a cancel leaves them as they were
    // loaded.
    this.nick = this.panel.getNick();
    this.note = this.panel.getNote();

    // forward
    this.parentListener.onActivate();
  }

  public void onDeactivate()
  {
    this.dialog.setEnabled(true);
    this.dialog.requestFocus();

    this.parentListener.onDeactivate();
  }

  public void reset()
  {
    // Restores the panel to the stored nick and note, which are the last loaded or accepted
    // values.
    this.panel.setNick(this.nick);
    this.panel.setNote(this.note);
  }
}
