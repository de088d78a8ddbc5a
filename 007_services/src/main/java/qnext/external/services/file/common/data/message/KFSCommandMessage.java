/*
 * A message holding only a command code; the null packet id makes the base class generate a fresh
 * one.
 */
package qnext.external.services.file.common.data.message;

public class KFSCommandMessage extends KFSMessage {
    KFSCommandMessage(int command) {
        super(command, null);
    }
}
