/*
 * Carries the context one skinned panel needs: the skin API, skin frame, Swing frame or dialog,
 * content pane, layout and action router. Each value is written once through its setter, which
 * throws IllegalStateException if the field already holds a non-null value. Values are read back
 * through plain getters. The layout setter is package-private, so only code in this package can
 * attach the layout.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinFrame;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

/**
 * Specify skin context for allowing better plugin of skin elements.
 * 
 */
public class SkinPanelParams 
{
    private SkinAPI skinApi;
    private SkinFrame skinFrame;    
    // either frame or dialog
    private JFrame frame;
    /**
     * getFrame and getDialog return null for whichever of the two was never set.
     */
    private JDialog dialog;
    
    private JComponent contentPane;
    private SkinLayout layout;
    
    private SkinActionRouter callback;
    
   
    /**
     * @return skinApi.
     */
    public SkinAPI getSkinApi() {
        return skinApi;
    }

    public String getString(Integer ids) {
        // Passes the current skin API, which stays null until setSkinApi runs.
        return SkinStrings.getStringFromApi(getSkinApi(), ids);
    }
    
    /**
     * @return skinFrame.
     */
    public SkinFrame getSkinFrame() {
        return skinFrame;
    }

    /**
     * @return frame.
     */
    public JFrame getFrame() {
        return frame;
    }

    /**
     * @return dialog.
     */
    public JDialog getDialog() {
        return dialog;
    }
    
    /**
     * @return contentPane.
     */
    public JComponent getContentPane() {
        return contentPane;
    }


    /**
     * @return layout.
     */
    public SkinLayout getLayout() {
        return layout;
    }
    
    /**
     * @return callback.
     */
    public SkinActionRouter getCallback() {
        return callback;
    }
    
    /**
     * Sets a parameter;
     * @param api
     * @throws IllegalStateException when api is set alredy.
     */
    public void setSkinApi(SkinAPI api) throws IllegalStateException {
        // Passing null does not lock the field, so a later call can still set it.
        if (null != skinApi) {
            throw new IllegalStateException("SkinAPI is set alredy");
        }
        skinApi = api;
    }

    /**
     * Set skinFrame parameter.
     * @param sFrame new value for skinFrame.
     */
    public void setSkinFrame(SkinFrame sFrame) {
        // Once set, the skin frame cannot be replaced: a second call throws even when it passes
        // the same frame.
        if (null != skinFrame) {
            throw new IllegalStateException("SkinFrame is set alredy");
        }
        skinFrame = sFrame;
    }    
    
    /**
     * Set parameter.
     * @param frame new value.
     */
    public void setFrame(JFrame frame) throws IllegalStateException {
        if (null != this.frame) {
            throw new IllegalStateException("Frame is set alredy");
        }
        this.frame = frame;
    }    
    
    /**
     * Set parameter.
     * @param dialog new value.
     */
    public void setDialog(JDialog dialog) {
        if (null != this.dialog) {
            // The message names the frame even though this guards the dialog.
            throw new IllegalStateException("Frame is set alredy");
        }
        this.dialog = dialog;
    }    
    
    /**
     * Sets parameter.
     */
    public void setContentPane(JComponent contentPane) {
        if (null != this.contentPane) {
            throw new IllegalStateException("ContentPane is set alredy");
        }
        this.contentPane = contentPane;
    }    

    /**
     * Set Layout.
     */
    void setLayout(SkinLayout layout) throws IllegalStateException {
        // Package-private, so the layout is attached from this package and cannot be swapped once
        // set.
        if (null != this.layout) {
            throw new IllegalStateException("SkinLayout is set alredy");
        }
        this.layout = layout;
    }
    
    /**
     * Sets ApplicationCallback
     */
    public void setCallback(SkinActionRouter callback) throws IllegalStateException {
        // The router stays fixed for the panel's lifetime; a second registration throws instead of
        // replacing it.
        if (null != this.callback) {
            throw new IllegalStateException("ApplicationCallback is set alredy");
        }        
        this.callback = callback;
    }
}
