package qnext.external.services.common.gui;

import com.zalrelix.skin.InstanceTextField;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTextField;

import qnext.external.services.common.gui.skin.SkinLayout;

/**
 * Base class for table cell editor that allows editing text.
 */
public abstract class TextCellEditor extends DefaultCellEditor {
    /**
     * Skinned text field used both as the editing component and as the source of listeners.
     */
    protected InstanceTextField textField;

    /**
     * Cell text captured when editing starts; stopCellEditing compares against it and
     * cancelCellEditing restores it.
     */
    protected String originalValue;

    /**
     * Determines whether stopCellEditing() was called
     */
    public boolean stopRequested;

    protected abstract String getCurrentValue();

    /**
     * Called from stopCellEditing() to check whether the edited value can be accepted.
     */
    protected abstract boolean valuesMatch(String original, String edited);

    /**
     * Called when user leaves the editor and the value should be rejected.
     */
    protected abstract void onValueRejected();

    /**
     * Constructor
     */
    public TextCellEditor(SkinLayout skinContext){
        this(skinContext.getSkinApi().getUtility().createTemplateTextField());
    }

    /**
     * Constructor
     */
    public TextCellEditor(InstanceTextField tf){
        super(tf);

        textField = tf;
        // Three clicks are needed to begin editing, so single and double clicks stay available to
        // the table.
        setClickCountToStart( 3);

        // Replaces the delegate built by the superclass so start, stop and cancel go through the
        // validating logic below.
        delegate = new ValidatingDelegate();
    }

    /**
     * Installs necessary listeners for table cell editor. Should be called
     * when table editor is constructed.
     */
    public void installListeners(){
        textField.addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent e){
                if(e.getKeyCode() == KeyEvent.VK_ESCAPE){
                    cancelCellEditing();
                }
            }
        });

        // required to prevent the losing of focus
        getComponent().addFocusListener(new FocusListener(){
            public void focusGained(FocusEvent e){
            }

            public void focusLost(FocusEvent e){
                // Losing focus commits the edit, unless stopCellEditing already ran for this edit;
                // the flag is then reset for the next one.
                if (false == stopRequested){
                    stopCellEditing();
                }
                stopRequested = false;
            }
        });
    }

    /**
     * A delegate that restores old value in the cell when editing was cancelled.
     */
    protected class ValidatingDelegate extends EditorDelegate{

        /**
         * Starts edit. Saves original cell value.
         */
        public synchronized boolean startCellEditing(EventObject anEvent){
            originalValue = getCurrentValue();
            return super.startCellEditing(anEvent);
        }

        /**
         * Called onEnter or onFocusLost. Sets edited value (the value stops being edited)
         */
        public boolean stopCellEditing(){
            stopRequested = true;

            String value = ((JTextField)editorComponent).getText();

            if(null == originalValue)
            {
                // setValue is expected to run before editing stops; without it there is nothing to
                // compare the edit against.
                throw new NullPointerException("delegate.setValue() is not called properly!");
            }
            value = value.trim();

            // Undecorated originalValue can be compared with value
            // but if originalValue is decorated we check for being not equal to trimmed
            if (!valuesMatch(originalValue, value)) {
                // The check fails, but the trimmed text equals the original, so this is an
                // unchanged edit: editing ends without rejection.
                if (0 == originalValue.compareTo(value)) {
                    // go away
                    super.stopCellEditing();
                    return true;
                }
                else {
                    // A changed value that fails the check is reported, editing still ends, and
                    // false is returned.
                    onValueRejected();
                    super.stopCellEditing();
                    return false;
                }
            }

            // set value so even undecorated value will be decorated
            setValue(value);

            return super.stopCellEditing();
        }

        /**
         * Called on ESC in editor. Restores old value in the cell
         */
        public void cancelCellEditing(){
            setValue(originalValue);
            super.cancelCellEditing();
        }

        public void setValue(Object value){
            String text = (value instanceof JLabel) ? ((JLabel)value).getText()
                    : (null == value ? "" : value.toString());
            ((JTextField)editorComponent).setText(text);
            if (value instanceof JLabel){
                originalValue = ((JLabel)value).getText();
            }
            else
            {
                // Concatenation keeps originalValue a distinct String instance from
                // value.toString().
                originalValue = "" + text;
            }
            super.setValue(value);
        }
    }
}
