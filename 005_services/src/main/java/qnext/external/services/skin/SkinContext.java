/*
 * A holder from which a skinned view is assembled: each of its seven references is stored through
 * a setter and read back through a getter. A setter refuses a second assignment by throwing
 * IllegalStateException while its field is non-null. Passing null leaves the field unset, so it
 * can still be assigned later. setLayout is package-private, so only code in this package can
 * attach the ServiceFrame.
 */
package qnext.external.services.skin;

import com.zalrelix.skin.SkinFrame;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

/**
 * Holds references to the skin, frames, layout and callback of the context.
 * Each reference can be set only once.
 */
public class SkinContext {

  private SkinAPI skinApi;
  private SkinFrame skinFrame;
  private JFrame frame;
  private JDialog dialog;
  private JComponent contentPane;
  private ServiceFrame panel;
  private AbstractActionCallback callback;
    
  public SkinAPI getSkinAPI() {
    return skinApi;
  }

  /**
   * If no SkinAPI has been set yet, SkinLocale returns its missingText here instead of failing.
   */
  public String getString(Integer id) {
    return SkinLocale.getString(getSkinAPI(), id);
    }

  public SkinFrame getSkinFrame() {
    return skinFrame;
    }

  public JFrame getFrame() {
    return frame;
    }

  public JDialog getDialog() {
    return dialog;
  }

  public JComponent getContentPane() {
    return contentPane;
  }

  public ServiceFrame getLayout() {
    return panel;
    }

  public AbstractActionCallback getCallback() {
    return callback;
    }

  public void setSkinAPI(SkinAPI skinApi) throws IllegalStateException
  {
    // The check looks at the current value, so a set to null followed by a real set succeeds,
    // while a value once set can never be replaced or cleared.
    if( null != this.skinApi )
      throw new IllegalStateException("SkinAPI is set alredy");
    
    this.skinApi = skinApi;
    }

  public void setSkinFrame(SkinFrame skinFrame)
  {
    if( null != this.skinFrame )
      throw new IllegalStateException("SkinFrame is set alredy");
    
    this.skinFrame = skinFrame;
    
    
    }

  public void setFrame(JFrame frame) throws IllegalStateException
  {
    if( null != this.frame )
      throw new IllegalStateException("Frame is set alredy");
    
    this.frame = frame;
  }
    
    //for Dialog
  public void setDialog(JDialog dialog)
  {
    if( null != this.dialog )
      throw new IllegalStateException("Frame is set alredy");

    this.dialog = dialog;
  }
    
  public void setContentPane(JComponent contentPane)
  {
    if( null != this.contentPane )
      throw new IllegalStateException("ContentPane is set alredy");
    
    this.contentPane = contentPane;
    
    }

    /**
     * Package-private, unlike the other setters.
     */
    void setLayout(ServiceFrame panel) throws IllegalStateException
  {
    if( null != this.panel )
      throw new IllegalStateException("SkinLayout is set alredy");
      
    this.panel = panel;
  }
    
  public void setCallback(AbstractActionCallback callback) throws IllegalStateException {
    if( null != this.callback )
      throw new IllegalStateException("ApplicationCallback is set alredy");
    
    this.callback = callback;
  }
    
}
