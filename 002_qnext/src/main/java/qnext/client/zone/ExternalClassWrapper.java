package qnext.client.zone;

import java.io.Serializable;

/**
 * <p>    
 * This class provides a simple way to handle the transport of a client class via the network.
 * Details of the class are encoded into variables held in this class.
 * This class can be reconstituted the the original class information using the provided accessors.
 * The class itself is serializable, so it can be easily transported across the network.
 */

public class ExternalClassWrapper implements Serializable {

    /**
     * Name of clazz
     */
    protected String className = null;
    /**
     * Raw class data
     */
    protected byte[] classData = null;
    /**
     * Desired name of client
     */
    protected String clientName = null;
    /**
     * Digest supplied at creation
     */
    protected String digest = null;
    /**
     * Name of archive holding clazz
     */
    protected String jar = null;
    /**
     * Version of externally supplied jar
     */
    protected String jarVersion = null;

    /**
     * Create an external class transport object with the supplied values
     *
     * @param jar        The jar file that holds the class in question
     * @param jarVersion The jar version number
     * @param clientName The name to give the class when instantiated into a client
     * @param digest     A digest of the class data
     * @param className  The name of the class
     * @param classData  Raw data corresponding to the class blueprint
     */
    public ExternalClassWrapper(String jar, String jarVersion, String clientName, String digest, String className, byte[] classData) {
        // Any argument may be null; nothing here checks or derives a value, so each getter returns
        // exactly what was passed in.
        this.clientName = clientName;
        this.digest = digest;
        this.className = className;
        // The array is kept by reference, not copied, so later changes by the caller show through
        // getClassData.
        this.classData = classData;
        this.jar = jar;
        this.jarVersion = jarVersion;
    }

    /**
     * Get Target Jar
     *
     * @return The name of the target jar
     */
    public String getJar() {
        return jar;
    }

    /**
     * Get the desired jar version
     *
     * @return The version number of the target jar
     */
    public String getJarVersion() {
        // Returns the jar version passed as the second constructor argument.
        return jarVersion;
    }

    /**
     * Get the desired client name
     *
     * @return The name of the client
     */
    public String getClientName() {
        return clientName;
    }

    /**
     * Get the digest
     *
     * @return The digest supplied during creation
     */
    public String getDigest() {
        return digest;
    }

    /**
     * Get the class name
     *
     * @return The name of the class
     */
    public String getClassName() {
        return className;
    }

    /**
     * Get the raw class code
     *
     * @return The class data
     */
    public byte[] getClassData() {
        // Returns the stored array itself; a caller that writes into it changes this wrapper's
        // data.
        return classData;
    }
}
