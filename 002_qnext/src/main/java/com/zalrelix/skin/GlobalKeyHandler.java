package com.zalrelix.skin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/** 
 * This class handles global keyboard actions in the window, currently "escape".
 */
public class GlobalKeyHandler {
        /**
         * Action ids select the branch in handleAction. Each bound key captures its id.
         */
        static private final int ACTION_ESCAPE = 0;

        private SkinWindow window = null;                       //The main window
        private boolean escapeClosesFrame = false;              //Controls what will happen if the escape key
                                                                //is pressed and the window has no popups.  If
                                                                //it's true, the enclosing frame's window state
                                                                //is set to normal.  If it's false, nothing
                                                                //will happen.

        /**
         * Public Constructor.
         * 
         * @param window    The main window.
         * @param escapeClosesFrame     Controls what will happen if the escape key
         *                              is pressed and the window has no popups.  If
         *                              it's true, the enclosing frame's window state
         *                              is set to normal.  If it's false, nothing
         *                              will happen.
         */
        public GlobalKeyHandler(SkinWindow window, boolean escapeClosesFrame) {
                this.window = window;
                this.escapeClosesFrame = escapeClosesFrame;
                // Escape is the only key bound, registered once per handler instance.
                bindKey(ACTION_ESCAPE, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        }
        
        /**
         * This method handles actions by moving them through the switch
         * statement.
         * 
         * @param action    The actionID to handle.
         */
        private void handleAction(int action) {
                switch (action) {
                        case ACTION_ESCAPE: {
                                handleEscape();
                                break;
                        }
                }
        }

        /**
         * Handle escape.
         */
        private void handleEscape() {
                // Open popups take priority. If any were closed, the escape is consumed and the
                // frame state is left alone.
                if (window.closeAllPopups())
                        return;
                        
                if (escapeClosesFrame) {
                        Component frame = window.getParent();
                        // Walks up the ancestors to the nearest SkinFrame. If none exists, escape
                        // does nothing further.
                        while (!(frame instanceof SkinFrame) && (frame != null))
                                frame = frame.getParent();
                        if (frame != null) {
                                ((SkinFrame)frame).setWindowState(JFrame.NORMAL);
                        }
                }
        }
        
        /**
         * This method binds a specified key to a specified action.
         * 
         * @param action    The action that will be initiated when the
         *                  "KeyStroke" is pressed.
         * @param key       The key that will trigger the action
         */
        private void bindKey(final int action, KeyStroke key) {
                // The action id is captured as a final local, so each bound key dispatches its own
                // id.
                AbstractAction bindAction = new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                                handleAction(action);
                        }
                };
                // WHEN_IN_FOCUSED_WINDOW fires whenever any component in the window's window has
                // focus, not only the window itself.
                window.registerKeyboardAction(bindAction, key, JComponent.WHEN_IN_FOCUSED_WINDOW);
        }
}
