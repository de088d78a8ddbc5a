/*
 * Places dotted version strings into rows of a version table and treats two versions as the same
 * when they land on the same row. findVersionIndex parses each string into four ints and scans the
 * table, which it expects in ascending order. showErrorDialog reports a mismatch on the Swing
 * event thread.
 */
package qnext.external.services.common.data;

import com.zalrelix.common.dialog.common.CommonDialog;

import java.awt.Frame;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import qnext.services.api.SkinAPI;
import qnext.external.services.common.gui.skin.SkinStrings;

public class VersionChecker {
    public static final String SEPARATOR = ".";

    private int[][] versionTable;

    public VersionChecker(int[][] versionTable) {
        this.versionTable = versionTable;
    }

    public boolean isSameVersion(String clientVersion, String serverVersion) {
        return (findVersionIndex(clientVersion) == findVersionIndex(serverVersion));
    }

    protected int[][] getVersionTable() {
        return versionTable;
    }

    protected int[] getVersionRow(int index) {
        return getVersionTable()[index];
    }

    /**
     * Takes up to four numeric parts separated by dots, and missing parts stay 0, so "3.1" reads
     * as 3.1.0.0. A fifth part overruns the array, and a non-number throws NumberFormatException.
     */
    protected int[] parseVersion(String version) {
        int index = 0;
        final int versionFormatLength = 4;
        int[] parsedVersion = new int[versionFormatLength];
        StringTokenizer st = new StringTokenizer(version, SEPARATOR);

        while (true == st.hasMoreElements()) {
            parsedVersion[index] = Integer.parseInt((String)st.nextElement());
            index++;
        }

        return parsedVersion;
    }

    protected int findVersionIndex(String client) {
        int[] clientVersion = parseVersion(client);
        int size = getVersionTable().length;

        for (int i = 0; i < size; i++) {
            int[] table = getVersionRow(i);

            for (int j = 0; j < 4; j++) {
                if (clientVersion[j] < table[j]) {
                    return i - 1;
                }
                else if (table[j] < clientVersion[j]) {
                    break;
                }
            }
        }

        return size - 1;
    }

    public void showErrorDialog(final SkinAPI api, final Frame frame, final String version) {
        // Off the event thread, the call reposts itself with invokeLater and returns at once. On
        // it, the dialog message puts the version in place of each {0}.
        if (false == SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            showErrorDialog(api, frame, version);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            CommonDialog.showErrorDialog(api, frame,
                                         SkinStrings.getStringFromApi(api, SkinStrings.ERROR_ID),
                                         SkinStrings.getStringFromApi(api, SkinStrings.MSG_ERR_VER_DIFF_ID).replaceAll("\\{0\\}", version),
                                         1);
        }
    }

}
