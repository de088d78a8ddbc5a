/*
 * Base of the browser filters: a subclass decides file by file in accepts, while this class holds
 * the filter's kind, one of the TYPE_ constants, and its text. The constructors choose the kind:
 * none given means TYPE_CUSTOM, and text alone means TYPE_TEXT.
 */
package qnext.external.services.file.common.gui.tableview;

import qnext.external.services.file.common.io.PersistentFile;

/**
 * Base class for the browser filters. The type tells how the text is to be read.
 */
public abstract class FileTableFilter {
    
    public static final int TYPE_NAME = 0;
    public static final int TYPE_SIZE = 1;
    public static final int TYPE_DATE = 2;
    public static final int TYPE_ATTRIBUTE = 3;
    public static final int TYPE_CONTENT = 4;
    public static final int TYPE_CUSTOM = 5;
    public static final int TYPE_TEXT = 6;
    
    /**
     * Not checked against the TYPE_ constants; any int is kept.
     */
    protected int type;
    
    protected String text;
    
    public abstract boolean accepts(PersistentFile f);

    protected FileTableFilter(){
        this(TYPE_CUSTOM);
    }
    
    /**
     * Leaves text null until a constructor or setter supplies it.
     */
    protected FileTableFilter(int type){
        super();
        this.type = type;
    }
    
    public FileTableFilter(String text){
        this(TYPE_TEXT);
        this.text = text;
    }
    
    public FileTableFilter(int type, String text){
        this(type);
        this.text = text;
    }
    
    public int getType() {
        return type;
    }

    /**
     * Leaves the text as it is.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    /**
     * Setting text also switches the type to TYPE_TEXT, so a caller that wants another type has to
     * set it afterwards.
     */
    public void setText(String text) {
        this.type = TYPE_TEXT;
        this.text = text;
    }
    
    public void setTypeAndText(int type, String text){
        // The order matters: setText forces TYPE_TEXT, so setType has to run last to keep the
        // requested type.
        setText(text);
        setType(type);
    }
}
