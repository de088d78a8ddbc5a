/*
 * Runs JMF format detection and relays its progress to a DetectCallback. startDetection copies
 * detect.jmf.properties over jmf.properties and then builds a KJMFInit with this object as its
 * notify target, which reports back through notify. Message notifications reach the callback on
 * the Swing event thread, while finish notifications are delivered directly on the thread that
 * calls notify.
 */
package qnext.client.server;

import com.zalrelix.utility.FileTools;
import com.sun.media.vfw.IJMFDetectNotify;

import java.io.File;

import javax.swing.SwingUtilities;

import jmapps.util.KJMFInit;

public class FormatDetector implements IJMFDetectNotify 
{
    private static final String PROPERTIES_FILE = "jmf.properties";
    private static final String DETECT_PREFIX = "detect.";
    private static final String FORMATS_FILE = "formats.xml";
    /**
     * May be null, and every use of the callback checks for that.
     */
    private DetectCallback callback;

    public FormatDetector(DetectCallback callback)
    {
        this.callback = callback;
    }

    /**
     * notifyID 0 carries a message String and 1 carries an action, and other IDs are ignored.
     * ACTION_STOPPED maps to onFinish(0) and ACTION_CANCELED to onFinish(1). Any other action
     * produces no callback.
     */
    public void notify(int notifyID, Object notifyObj) {
        if( notifyID == 0 ) {
            // update UI message label
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        if (callback != null) callback.onMessage((String)notifyObj);
                    }
                }
            );
        } else if(notifyID == 1) {

            if( ACTION_STOPPED.equals(notifyObj) ) {
                // detection was successfully finished
                if (callback != null) callback.onFinish(0);
            }
            else if( ACTION_CANCELED.equals(notifyObj) ) {
                // detection was aborted by the user
                if (callback != null) callback.onFinish(1);
            }
        }
    }

    /**
     * Overwrites jmf.properties with detect.jmf.properties, using paths relative to the working
     * directory.
     */
    public static void copyDetectProperties() {
        FileTools.copyFile(DETECT_PREFIX + PROPERTIES_FILE, PROPERTIES_FILE);
    }

    /**
     * Checks the relative path jmf.properties, so the answer depends on the working directory.
     */
    public static boolean propertiesExist() {
        File f = new File(PROPERTIES_FILE);
        return f.exists();
    }

    public void startDetection() {
        copyDetectProperties();
        //Initializing the JMFInit object.
        //The object will automatically start
        //the detector if the JMFInit object
        //is created with valid arguments.
        new KJMFInit(
                null,
                null,
                null,
                this,
                FORMATS_FILE
        );
    }



    public static interface DetectCallback
    {
        public void onMessage(String message);
        public void onFinish(int status);
    }
}
