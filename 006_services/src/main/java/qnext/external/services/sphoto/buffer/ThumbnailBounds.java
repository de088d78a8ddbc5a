package qnext.external.services.sphoto.buffer;

/**
 * Bounds bean
 * 
 * 
 */
public class ThumbnailBounds {
	/**
	 * storage
	 */
	private int x = 0;

	private int y = 0;

	private int width;

	private int height;

	/**
	 * Get X
	 * 
	 * @return
	 */
	public int getX() {
		return x;
	}

	/**
	 * Set X
	 * 
	 * @param x
	 */
	public void setX(int x) {
		this.x = x;
	}

	/**
	 * Get Y
	 * 
	 * @return
	 */
	public int getY() {
		return y;
	}

	/**
	 * Set Y
	 * 
	 * @param y
	 */
	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Compares x and y position, not width and height.
	 */
	public boolean isSquare() {
		return x == y;
	}

	/**
	 * Get Width
	 * 
	 * @return
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Set Width
	 * 
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Get Height
	 * 
	 * @return
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Set Height
	 * 
	 * @param height
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public void copyFrom(ThumbnailBounds source) {
		this.width = source.getWidth();
		this.height = source.getHeight();
		this.y = source.getY();
		this.x = source.getX();
	}
	
	public boolean isIsoPaperRatio() {
		// check for exact or larger
		if(width >= height && width < Math.floor(height*1.414)) {
			return true;
		}
		
		return false;
	}

}
