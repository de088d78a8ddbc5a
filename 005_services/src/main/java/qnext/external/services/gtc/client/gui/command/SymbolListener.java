/*
 * Defines a listener contract combining EventListener and EventHandler, with integer TYPE_
 * constants, a mode setter taking an int, a Swing attribute setter and a command handler taking an
 * id and parameters and returning a boolean.
 */
package qnext.external.services.gtc.client.gui.command;

import java.util.EventListener;

import javax.swing.text.AttributeSet;

import qnext.external.services.gtc.client.gui.EventHandler;

public interface SymbolListener extends EventListener, EventHandler
{
  public static final int TYPE_LONG = 0x01;

  public static final int TYPE_GOTO = 0x02;

  public static final int TYPE_CHAR = 0x03;

  public static final int TYPE_CASE = 0x04;


  public static final int TYPE_ELSE = 0x01;


  public void setMode(int type);


  public void setAttributes(AttributeSet attributes);


  public boolean handleCommand(int id, Object param[]);

}
