/*
 * Declares three no-argument operations: open, close and update.
 */
package qnext.external.services.irc.qnext.gui;

public interface MenuCommands
{
    void open();
    void close();
    void update();
}
