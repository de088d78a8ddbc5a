package qnext.external.services.sphoto.model;

/**
 * Holds an internal text value.
 * <br>
 */
public class LabelHolder {

    /**
     * Set once in the constructor and never changed.
     */
    private String label;

    /**
     * Constructor.
     * <br>
     *
     * @param label the object field value.
     */
    public LabelHolder(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
