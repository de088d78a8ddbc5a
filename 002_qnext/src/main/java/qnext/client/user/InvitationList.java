/*
 * Keeps a synchronized list of session invitations, each a NameTimestamp pairing a session name
 * with a time, looked up by name alone. addInvite and removeInvite both locate an entry through
 * findInvite first, and writeXml writes the whole list as nested config lines through the server's
 * writeConfigLine.
 */
package qnext.client.user;

import com.zalrelix.sax.Utility;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.server.QNextServer;

public final class InvitationList {
    private List invitations = Collections.synchronizedList(new ArrayList());

    /**
     * Returns true only when a new entry is created; for a session already present it updates the
     * stored time and returns false, so addInvite("s", 5) followed by addInvite("s", 9) leaves one
     * entry with time 9 and the second call returns false.
     */
    public boolean addInvite(String session, long time) {
        // Invites between peers are defined by the session name only

        NameTimestamp old = findInvite(session);

        if (old != null)
            old.setTime(time);

        return old == null
                ? invitations.add(new NameTimestamp(session, time))
                : false;
    }

    public boolean removeInvite(String session) {
        NameTimestamp old = findInvite(session);

        // The list holds NameTimestamp entries, so this removes the entry found for the key.
        return old != null ? invitations.remove(old) : false;
    }

    public NameTimestamp findInvite(String session) {
        // Locks the list itself so the index loop does not see the list change size between size()
        // and get(i).
        synchronized (invitations) {
            for (int i = 0; i < invitations.size(); i++) {
                NameTimestamp check = (NameTimestamp) invitations.get(i);
                if (check.getName().equals(session))
                    return check;
            }
        }
        return null;
    }

    public void writeXml(QNextServer client, OutputStreamWriter putFile, int depth)
            throws IOException {
        // The post-increment leaves each invite one level deeper, and each invite closes back at
        // that level, so the final predecrement returns the closing tag to the starting depth.
        client.writeConfigLine(putFile, depth++, "<invitations>");

        synchronized (invitations) {
            for (int i = 0; i < invitations.size(); i++) {
                NameTimestamp invite = (NameTimestamp) invitations.get(i);

                client.writeConfigLine(putFile, depth++, "<invite>");
                client.writeConfigLine(putFile, depth, "<id>" + Utility.xmlEncode(invite.getName()) + "</id>");
                client.writeConfigLine(putFile, depth, "<time>" + invite.getTime() + "</time>");
                client.writeConfigLine(putFile, --depth, "</invite>");
            }
        }


        client.writeConfigLine(putFile, --depth, "</invitations>");
        // An empty line at depth 0 follows the block.
        client.writeConfigLine(putFile, 0, "");
    }

}
