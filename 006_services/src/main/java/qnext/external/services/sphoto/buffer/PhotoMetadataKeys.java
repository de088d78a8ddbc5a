/*
 * Display labels for photo metadata fields, shared as constants alongside whatever ColumnNames
 * supplies. Width, height and bit depth have the string default "0", while the rotation default is
 * the int 0. The remaining labels, from type through album cover, have no default here.
 */
package qnext.external.services.sphoto.buffer;

import qnext.external.services.common.data.interf.ColumnNames;

public interface PhotoMetadataKeys extends ColumnNames
{
	public static final String widthLabel = "Width [Pixels]";
	public static final String widthDefault = "0";
	public static final String heightLabel = "Height [Pixels]";
	public static final String heightDefault = "0";
	public static final String bitDepthLabel = "BitDepth";
	public static final String bitDepthDefault = "0";
	public static final String rotationLabel = "RotationDegree";
	public static final int rotationDefault = 0;
	public static final String typeLabel = "Type";
	public static final String encodingLabel = "Encoding";
	public static final String frameRateLabel = "FrameRate";
	public static final String userCommentLabel = "User Comment";
	public static final String imageDescriptionLabel = "Image Description";
	public static final String maxHorizontalResolutionLabel = "MaxAllowedHorizontalResolution";
	public static final String maxVerticalResolutionLabel = "MaxAllowedVerticalResolution";
	
	public static final String albumCoverLabel = "AlbumCover";
}
