/*
 * Adds file-level operations with ids 5 to 9 to the base set. The static block appends names at
 * list positions 5 to 7, so OTHER and UPDATE, whose ids lie past the list's end, print the unknown
 * marker.
 */
package qnext.external.services.file.common.data.message;

public class KFSOperation extends KOperationBase {
    public static final KFSOperation BROWSE = new KFSOperation(5);
    public static final KFSOperation DOWNLOAD = new KFSOperation(6);
    public static final KFSOperation UPLOAD = new KFSOperation(7);
    public static final KFSOperation OTHER = new KFSOperation(8);
    public static final KFSOperation UPDATE = new KFSOperation(9);

    static {
        names.add("Browse");
        names.add("Donwload");
        names.add("Upload");
    }

    protected KFSOperation(int id) {
        super(id);
    }
}
