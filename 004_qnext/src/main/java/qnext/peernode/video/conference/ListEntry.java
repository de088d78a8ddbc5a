package qnext.peernode.video.conference;

/**
 * Object that describes entry in the conference roster.
 *
 */
final class ListEntry {
	
    /**
     * Id is mutable through setId, so it should not be used as a key in a hashed collection.
     */
    private int id;
    private final String name;
    private int state;
    private String comment;
    private int mode;
    private int volume;
    private boolean muted;

    /**
     * Constructor.
     *
     * @param newId
     * @param name
     * @param state
     * @param comment
	 */
	@SuppressWarnings("hiding")
	ListEntry(final int newId, final String name, final int state,
			final String comment) {

		this.id = newId;
		this.name = name;
		this.comment = comment;
		this.mode = 0;
		// A new entry starts at volume 75, mode 0 and unmuted.
		this.volume = 75;
		this.muted = false;
		this.state = state;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param newId
	 * @param name
	 * @param state
	 * @param comment
	 * @param mode
	 * @param volume
	 * @param muted
	 */
    @SuppressWarnings("hiding")
	ListEntry(final int newId, final String name, final int state,
			final String comment, final int mode, final int volume,
			final boolean muted) {

		this.id = newId;
		this.name = name;
		this.comment = comment;
		this.mode = mode;
		this.volume = volume;
		this.muted = muted;
		this.state = state;
	}

	/**
	 * @return id
	 */
	public final int getId() {
		return id;
	}

	/**
	 * @return name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return state
	 */
	public final int getState() {
		return state;
	}

	/**
	 * @return comment
	 */
	public final String getComment() {
		return comment;
	}

	/**
	 * @return mode
	 */
    public final int getMode() {
        return mode;
    }

    /**
     * @return volume
     */
    public final int getVolume() {
        return volume;
    }

    /**
     * Is participant muted?
     * 
     * @return true if muted
     */
    public final boolean isMuted() {
        return muted;
    }

    /**
     * setState.
     * 
     * @param newState
     */
    @SuppressWarnings("hiding")
	final void setState(final int newState) {
        this.state = newState;
    }

    /**
     * setVolume.
     * 
     * @param newVolume
     */
    @SuppressWarnings("hiding")
	final void setVolume(final int newVolume) {
        this.volume = newVolume;
    }

    /**
     * setMuted.
     * 
     * @param newMuted
     */
    @SuppressWarnings("hiding")
	final void setMuted(final boolean newMuted) {
        this.muted = newMuted;
    }

    /**
     * setMode.
     * 
     * @param newMode
     */
    @SuppressWarnings("hiding")
	final void setMode(final int newMode) {
        this.mode = newMode;
    }

    /**
     * setComment.
     * 
     * @param newComment
     */
    @SuppressWarnings("hiding")
	final void setComment(final String newComment) {
        this.comment = newComment;
    }

    /**
     * setID.
     * 
     * @param newID
     */
    @SuppressWarnings("hiding")
	final void setId(final int newID) {
        this.id = newID;
    }
}
