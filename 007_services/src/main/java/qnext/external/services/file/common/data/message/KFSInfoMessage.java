/*
 * Carries two strings, info and extra, under a command code with a generated packet id. The
 * factory's user message fills info with the client info and extra with an empty string.
 */
package qnext.external.services.file.common.data.message;

public class KFSInfoMessage extends KFSTransferData {
    private String info;
    private String extra;

    KFSInfoMessage(int command, String info, String extra) {
        super(command, null);
        this.info = info;
        this.extra = extra;
    }

    public String getInfo() {
        return info;
    }

    public String getExtra() {
        return extra;
    }
}
