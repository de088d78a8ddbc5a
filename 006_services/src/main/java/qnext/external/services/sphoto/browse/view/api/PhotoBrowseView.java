/*
 * Interface through which photo browse code reaches the skinned controls, file type icons, video
 * stamps, thumbnail border cache and spacing values of the browse panel, plus two calls that
 * switch its displayed state. The implementation shown here fills its values when its skin loads,
 * so getters called before that return null.
 */
package qnext.external.services.sphoto.browse.view.api;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

import qnext.external.services.sphoto.skin.SkinBorderCache;

public interface PhotoBrowseView {
	AbstractButton getCheckAllButton();
	AbstractButton getUnCheckAllButton();
	AbstractButton getRotateButton();
	AbstractButton getSlideshowButton();
	AbstractButton getIncreaseThumbsButton();
	AbstractButton getDecreaseThumbsButton();

	SkinBorderCache getBorderCache();
	
	InstanceScrollPane getThumbnailScrollPane();
	
	InstanceTable getDetailsTable();
	
	ImageIcon getPhotoIcon();
	ImageIcon getSharedPhotoIcon();

	ImageIcon getBmpFileIcon();
	ImageIcon getGifFileIcon();
	ImageIcon getJpgFileIcon();
	ImageIcon getPngFileIcon();
	ImageIcon getTgaFileIcon();
	ImageIcon getTifFileIcon();
	ImageIcon getMovieFileIcon();

	InstanceLabel getAlbumLabel();
	InstanceComboBox getComboBox();
	/**
	 * In the shown implementation each of these two calls sets a skin property to true and fires
	 * an update.
	 */
	void activateFullView();
	void activatePhoto();
	InstanceImage getActiveBackgroundImage();
	InstanceImage getInactiveBackgroundImage();
	
	ImageIcon getVideoSelectedStamp();
	ImageIcon getVideoStamp();

    public int getThumbnailSpacingX();

    public int getThumbnailSpacingY();
}
