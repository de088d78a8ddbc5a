/*
 * Wraps a skinned SkinWindow in a Swing dialog. The constructors funnel into initialize2, which
 * builds the content pane, grows the dialog by the native margins, autosizes it and centers it on
 * screen. Every performAction call goes to the one SkinAction this dialog owns. Showing and hiding
 * go through the registered SkinFrameListeners: any of them may veto a change before it happens,
 * and all of them are told once it has. The state table and the listener list live as long as the
 * dialog, and dispose empties the listener list.
 */
package com.zalrelix.skin;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

public
class SkinDialog extends JDialog
                 implements SkinFrame
{
  /**
   * One SkinAction serves every performAction call, so each call replaces the mouse event stored
   * on it.
   */
  private SkinAction       action        = new SkinAction(this);
  /**
   * initialize2 fills this in from the skin's bridge, not from the owner frame passed to a
   * constructor, so getFrame can return a different frame than the dialog's owner.
   */
  private JFrame           frame         = null;
  private SkinWindow       contentPane   = null;
  private Hashtable        stateTable    = new Hashtable();
  protected boolean        titleAllowed  = false;
  /**
   * This is a synchronized list, but the loops below still lock it explicitly because the list's
   * own lock does not cover a whole iteration.
   */
  private List             frameListeners = Collections.synchronizedList(new ArrayList());

  /**
   * Takes an existing content pane without running initialize2, so no skin setup, sizing or
   * centering is done and frame stays null.
   */
  public SkinDialog(SkinWindow contentPane)
  { this.contentPane = contentPane;
  }

  private SkinDialog(Skin                skin,
                     ApplicationCallback parent,
                     JFrame              frame,
                     String              skinName,
                     String              skinConfig,
                     boolean             mode,
                     Dimension           containerSize,
                     boolean             titleAllowed)
                     throws SkinException
  { super(frame, mode);
    initialize2(skin, parent, skinName, skinConfig, containerSize, titleAllowed);
  }

  public SkinDialog(Skin                skin,
                    ApplicationCallback parent,
                    JDialog             jdialog,
                    String              skinName,
                    String              skinConfig,
                    boolean             mode,
                    Dimension           containerSize)
                    throws SkinException
  { super(jdialog, mode);
    initialize2(skin, parent, skinName, skinConfig, containerSize, false);
  }

  public SkinDialog(Skin                skin,
                    ApplicationCallback parent,
                    JFrame              frame,
                    String              skinName,
                    String              skinConfig,
                    boolean             mode,
                    Dimension           containerSize)
                    throws SkinException
  { this(skin, parent, frame, skinName, skinConfig, mode, containerSize, false);
  }

  public SkinDialog(Skin                skin,
                    ApplicationCallback parent,
                    JFrame              frame,
                    String              skinName,
                    boolean             mode,
                    Dimension           containerSize)
                    throws SkinException
  { this(skin, parent, frame, skinName, null, mode, containerSize, false);
  }

  /**
   * Creates a new JFrame as the owner, and is the only constructor here that allows a title.
   */
  public SkinDialog(Skin                skin,
                    ApplicationCallback parent,
                    String              skinName,
                    boolean             mode,
                    Dimension           containerSize)
                    throws SkinException
  { this(skin, parent, new JFrame(), skinName, null, mode, containerSize, true);
  }

  /**
   * The steps run in order. The dialog is sized from the content pane before that pane is
   * initialized, and centering comes last so it uses the size left after autoSize.
   */
  private void initialize2(Skin                skin,
                           ApplicationCallback parent,
                           String              skinName,
                           String              skinConfig,
                           Dimension           containerSize,
                           boolean             titleAllowed)
                           throws SkinException
  {
    // --- dialogs may display an optional title parameter ---
    this.titleAllowed = titleAllowed;

    // --- get the application frame from the bridge ---
    frame = skin.getBridge().getApplicationFrame();

    // --- if overriding use of native frames, set undecorated ---
    if(!Skin.getUseNativeFrames())
      setUndecorated(true);

    // --- create the SkinWindow to be used as the dialog's content pane ---
    contentPane = new SkinWindow(this, skin, parent, skinName, skinConfig, containerSize);
    setContentPane(contentPane);

    // --- set the size bigger to account for native margins ---
    fitToContent();

    // --- initialize the content pane ---
    contentPane.initialize();

    // --- set layered pane and root pane to transparent ---
    this.getLayeredPane().setOpaque(false);
    this.getRootPane().setOpaque(false);

    // --- update the sized window ---
    SkinWindow.updateSizedWindow(SkinWindow.getSkinFrame(contentPane), false, false);

    // --- add the accel button to the InputMap in the root pane ---
    SkinWindow.setDefaultButtonIn(this.getRootPane(), this.getContentPane().getComponents());

    // --- apply container autosize ---
    autoSize();

    // --- auto-center dialog (with slight bias toward top of screen) ---
    Dimension screenSize  = Toolkit.getDefaultToolkit().getScreenSize();
    // Example: on a 1920x1080 screen, a 400x300 dialog lands at x = (1920-400)/2 = 760 and y =
    // (1080-300)/3 + 20 = 280.
    super.setLocation((screenSize.width  - super.getSize().width)  / 2,
                      (screenSize.height - super.getSize().height) / 3 + 20);

    // --- global key handler to support skin-based keystrokes ---
    new GlobalKeyHandler(contentPane, true);
  }

  /**
   * Does nothing when the first applyAutoSize reports no change. Otherwise it resizes twice, and
   * both passes add the native margins and refresh the skin frame.
   */
  public
  void autoSize()
  {
    // --- autosize component and resize the window ---
    if(contentPane.applyAutoSize() == true)
    { fitToContent();
      SkinWindow.updateSizedWindow(SkinWindow.getSkinFrame(contentPane), true, false);

      // --- do it again to support templates that size proportionally to parent ---
      contentPane.applyAutoSize();
      fitToContent();
      SkinWindow.updateSizedWindow(SkinWindow.getSkinFrame(contentPane), true, false);
    }
  }

  /**
   * The window size is the content size plus the native margins; for example, a 300x200 pane with
   * margins {4, 20, 4, 4} gives 308x224.
   */
  private void fitToContent()
  { Dimension frameSize  = contentPane.getSize();
    int[]     margins    = contentPane.getNativeMargins();
              frameSize.width  += (margins[0] + margins[2]); // x + w
              frameSize.height += (margins[1] + margins[3]); // y + h
    this.setSize(frameSize);
  }

  /**
   * Hands out the live table, so entries that callers put in are shared with everything else using
   * this dialog.
   */
  public Hashtable getStateTable()
  { return stateTable;
  }

  public void performAction(InstanceQuery query, String action)
  { performAction(query, action, null, false);
  }

  public void performAction(InstanceQuery query, String action, MouseEvent mouseEvent)
  { performAction(query, action, mouseEvent, false);
  }

  /**
   * A null action is ignored before the mouse event is touched. Otherwise the event is stored on
   * the shared SkinAction and then the action string is parsed with sync passed through; the
   * shorter overloads pass a null event.
   */
  public void performAction(InstanceQuery query, String action, MouseEvent mouseEvent, boolean sync)
  { if(action == null)
      return;
    this.action.setMouseEvent(mouseEvent);
    this.action.parseAction(query, action, sync);
  }

  protected void setCallback(ApplicationCallback parent)
  { contentPane.parent = parent;
  }

  protected ApplicationCallback getCallback()
  { return contentPane.parent;
  }

  public SkinWindow getSkinContentPane()
  { return contentPane;
  }

  public Skin getSkin()
  { return contentPane.skin;
  }

  public JFrame getFrame()
  { return frame;
  }

  /**
   * Listeners are dropped before the content pane and the window are disposed, so none stay
   * registered on a disposed dialog.
   */
  public void dispose()
  { clearListeners();
    if(contentPane != null)
    contentPane.dispose();
    super.dispose();
  }

  public Window getWindow()
  { return this;
  }

  // --- methods of SkinFrame ---

  public void setTitle(String title)
  { // --- only set the title if this dialog supports ---
    // a title argument or is using native frames //
    if(titleAllowed || Skin.getUseNativeFrames())
      super.setTitle(title);
  }

  /**
   * Sets the title regardless of titleAllowed or the native-frame setting, unlike setTitle.
   */
  public void setTitleAbsolute(String title)
  { super.setTitle(title);
  }

  /**
   * Only WINDOW_CLOSE acts: it hides through the overridden setVisible, so listeners can still
   * veto. The other states and any unknown values are ignored.
   */
  public void setWindowState(int windowState)
  { switch(windowState)
    {
      case SkinFrame.WINDOW_CLOSE:
        this.setVisible(false);
        break;
      case SkinFrame.WINDOW_MINIMIZE:
        break;
      case SkinFrame.WINDOW_MAXIMIZE:
        break;
      case SkinFrame.WINDOW_NORMAL:
        break;
    }
  }

  /**
   * Always reports normal, since no other state is ever tracked.
   */
  public int getWindowState()
  { return SkinFrame.WINDOW_NORMAL;
  }

  /**
   * Calls the superclass directly so the listener-checking setVisible override is not entered
   * again.
   */
  private void showWindow()
  { super.setVisible(true);
  }

  public void setVisible(boolean visible)
  { if(visible)
      showWithListeners();
      else
      hideWithListeners();
  }

  protected void showWithListeners()
  { if(canShow())
    { SkinWindow.updateSizedWindow(SkinWindow.getSkinFrame(contentPane), false, false);
      // A modal dialog's show blocks until the dialog is hidden again, so its listeners are told
      // just before the show; the others are told after it.
      if(isModal())
        notifyShown();
      // Exceptions from showing are printed and swallowed, so for a non-modal dialog the shown
      // notification still follows a failed show.
      AccessController.doPrivileged(new PrivilegedAction()
                                    { public Object run()
                                      { try
                                        { showWindow();
                                          } catch(Exception e) {
                                            e.printStackTrace();
                                          }
                                          return null;
                                       }
                                    });
      if(!isModal())
        notifyShown();
    }
  }

  /**
   * Vetoable hide: it uses the superclass setVisible so the override is not entered again, and
   * notifies listeners only after the window is hidden.
   */
  protected void hideWithListeners()
  { if(canHide())
    { super.setVisible(false);
      notifyHidden();
    }
  }

  /**
   * Asks listeners in registration order and stops at the first veto, so later ones are not asked.
   * With no listeners it returns true.
   */
  private boolean canHide()
  { synchronized(frameListeners)
    { for(int i = 0; i < frameListeners.size(); i++)
      { SkinFrameListener frameListener = (SkinFrameListener)frameListeners.get(i);
        if(frameListener.windowHide() == false)
          return false;
      }
      return true;
    }
  }

  private void notifyHidden()
  { synchronized(frameListeners)
    { for(int i = 0; i < frameListeners.size(); i++)
      { SkinFrameListener frameListener = (SkinFrameListener)frameListeners.get(i);
        frameListener.windowHidden();
      }
    }
  }

  /**
   * Same rule as canHide: the first false wins, and an empty list allows the show.
   */
  private boolean canShow()
  { synchronized(frameListeners)
    { for(int i = 0; i < frameListeners.size(); i++)
      { SkinFrameListener frameListener = (SkinFrameListener)frameListeners.get(i);
        if(frameListener.windowShow() == false)
          return false;
      }
      return true;
    }
  }

  private void notifyShown()
  { synchronized(frameListeners)
    { for(int i = 0; i < frameListeners.size(); i++)
      { SkinFrameListener frameListener = (SkinFrameListener)frameListeners.get(i);
        frameListener.windowShown();
      }
    }
  }

  private void clearListeners()
  { frameListeners.clear();
  }

  /**
   * Duplicates, judged by equals, are ignored, so each listener is notified once per event.
   */
  public void addSkinFrameListener(SkinFrameListener skinFrameListener)
  { if(frameListeners.contains(skinFrameListener) == false)
      frameListeners.add(skinFrameListener);
  }

  public void removeSkinFrameListener(SkinFrameListener skinFrameListener)
  { if(frameListeners.contains(skinFrameListener) == true)
      frameListeners.remove(skinFrameListener);
  }

}
