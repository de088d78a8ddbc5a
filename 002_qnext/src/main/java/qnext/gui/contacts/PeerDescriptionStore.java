package qnext.gui.contacts;

import com.zalrelix.cache.CacheManager;
import com.zalrelix.skin.Skin;
import com.zalrelix.utility.ImageTools;
import com.zalrelix.utility.QnextPermission;
import com.zalrelix.utility.Toolbox;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.zip.CRC32;

import javax.swing.ImageIcon;

import qnext.client.server.QNextServer;

/**
 * Cache for the client's friends' descriptions.
 */
public final class PeerDescriptionStore {
	///////////////////////////////////////////////////////////////////////////
	// public static constants
	///////////////////////////////////////////////////////////////////////////

	/** Name of buddy's avatar file. */
	public static final String avatarFileName = "avatar.png";
	
	///////////////////////////////////////////////////////////////////////////
	// public static methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Sets the cache manager for the client's friend's descriptions.
	 */
	public static void setCacheManager(CacheManager cm) {
		// Needs an installed security manager; with none, this call throws a NullPointerException.
		// The first non-null manager wins, and later calls change nothing.
		System.getSecurityManager().checkPermission(new QnextPermission("PeerDescription setCacheManager"));

		if( cacheManager == null ) {
			cacheManager = cm;
		}
	}

	private static String cacheKey(int id) {
		return "PeerDescription: "+id;
	}

	/**
	 * Computes the CRC32 value of the current PeerDescription of a given node, if exists.
	 * @param id ID of the friend node.
	 * @return the CRC32 value of its current PeerDescription or 0 if nothing is found.
	 */
	public static long computeCrcById(int id) {
		// Returns 0 when there is no description, the same value as a serialization failure.
		return computeCrc(getDescription(id));
	}
	
	/**
	 * Computes the CRC32 value of a given peer description.
	 * @param preference PeerDescription object to compute.
	 * @return the CRC32 value or 0 if there's an error.
	 */
	public static long computeCrc(PeerDescription preference) {
		// A null description gives 0, so 0 cannot tell "missing" from "failed".
		if (preference == null) { return 0L; }
		try {
			CRC32 crc32 = new CRC32();
			// The CRC covers the serialized bytes, so any field that is serialized affects the
			// value.
			crc32.update(Toolbox.objectToBytes(preference));
			return crc32.getValue();
		} catch(Throwable t) {
			return 0L;
		}
	}
	
	/**
	 * Sets the preference for a particular node, overwriting any existing
	 * preferences.
	 *
	 * @param id Node ID.
	 * @param description The preferences to set.
	 */
	public static void storeDescription(int id, PeerDescription description) {
		System.getSecurityManager().checkPermission(new QnextPermission("PeerDescription put"));

		// Soft references let memory pressure evict entries; getDescription then reloads them from
		// the cache manager.
		descriptionCache.put(new Integer(id), new SoftReference(description));

		if( cacheManager != null ) {
			// The -1 is passed on unchanged to the cache manager.
			cacheManager.putAsset(cacheKey(id), Toolbox.objectToBytes(description), -1L);
		}
	}
	
	/**
	 * <p>Returns the description for a particular node ID by looking
	 * in the cache, or checking the external cache manager.</p>
	 *
	 *	@return The description, or null.
	 */
	public static PeerDescription getDescription(int id) {
		Integer key = new Integer(id);
		
		//
		// Lookin internal cache
		//
		SoftReference sr = (SoftReference) descriptionCache.get(key);
		// A cleared soft reference counts as a miss and falls through to the external cache.
		PeerDescription result = sr == null ? null : (PeerDescription) sr.get();

		//
		// Lookin external cache
		//
		if( result == null && cacheManager != null ) {
			byte[] serialForm = cacheManager.getAsset(cacheKey(id));
			if( serialForm != null ) {
				result = (PeerDescription) Toolbox.bytesToObject(serialForm);
				// Puts the loaded copy back in memory so later reads skip deserialization.
				descriptionCache.put(key, new SoftReference(result));
			}
		}

		return result;
	}

	/**
	 * Saves the current user's mugshot, image file. Generates image
	 * file in PNG format named "avatar.png" through its PeerDescription object, stored in PeerDescriptionStore.
	 */
	public static void saveAvatarToFile(QNextServer client)
	{
		PeerDescription entry = getDescription(client.getUserAccounts().getCurrentSessionId());
		ImageIcon icon = (entry == null ? null : entry.avatar);
		
		// Falls back to the skin's default avatar; if that is missing too, no file is written.
		if (icon == null) { // if no mugshot uses default
			icon = Skin.findImage("Image.Friends.Contact.Avatar");
		}
		
		if (icon == null) { 
			return;
		}
		
		// Draws into an ABGR buffer so alpha is kept in the PNG.
		BufferedImage imageBuffer =
			new BufferedImage(
				icon.getIconWidth(), icon.getIconHeight(),
				BufferedImage.TYPE_4BYTE_ABGR);
		imageBuffer.getGraphics().
			drawImage(icon.getImage(), 0, 0, null);
		ImageTools.imageToFile(imageBuffer, "image/png", null, 0.0F, 
							   new File(client.getAccountDir() + avatarFileName));
	}

	/**
	 * Sets all of the peer avatars with a particular peer ID.
	 *
	 *	@param id	Peer ID.
	 *	@param small The small avatar.
	 *	@param normal The normal sized avatar.
	 *	@param large The large avatar.
	 *  @param ignoreAvatar Not used.
	 */
	public static void setAvatars(int id, ImageIcon small,
								  ImageIcon normal, ImageIcon large,
								  boolean ignoreAvatar) {
		System.getSecurityManager().checkPermission(new QnextPermission("PeerDescription setImage"));
		
		PeerDescription description = getDescription(id);
		// When no description is stored yet, starts a new one, so the other fields keep their
		// defaults.
		if(description == null)
			description = new PeerDescription();

		description.avatar_small = small;
		description.avatar = normal;
		description.avatar_large = large;

		// Stored back because a cached description may be a fresh deserialized copy.
		storeDescription(id, description);
	}
	
	/**
	 * <p>Copies a description.</p>
	 *
	 *	@param inPeer	The description to copy.
	 *	@return A non-model copy.
	 */
	public static PeerDescription copyDescription(PeerDescription inPeer) {
		// Shallow copy. The icons are shared, not cloned.
		PeerDescription copied = new PeerDescription();

		copied.avatar_small = inPeer.avatar_small;
		copied.avatar = inPeer.avatar;
		copied.avatar_large = inPeer.avatar_large;
		copied.name = inPeer.name;
		copied.email = inPeer.email;
		copied.phone = inPeer.phone;
		copied.ignoreAvatar = inPeer.ignoreAvatar;

		return copied;
	}

	/**
	 * Returns the default avatar icon for a particular size.
	 *
	 *	@param size		PeerDescription.AVATAR_SMALL for small, AVATAR_LARGE for large, anything else for
	 *					normal.
	 *	@return The correct avatar icon.
	 */
	public static ImageIcon getAvatarForSize(int size) {
		switch(size) {
		// Size codes: AVATAR_SMALL is small, AVATAR_LARGE is large, any other value is normal.
		case PeerDescription.AVATAR_SMALL: return smallAvatar;
		case PeerDescription.AVATAR_LARGE: return largeAvatar;
		default: return defaultAvatar;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	// private static variables
	///////////////////////////////////////////////////////////////////////////

	/** Memory cache for the current session. */
	private static Hashtable descriptionCache = new Hashtable();

	/**
	 * Optional persistent store; while it is null, descriptions live only in memory.
	 */
	private static CacheManager cacheManager = null;


	/** Default avatar icon, for the "normal" size. */
	private static ImageIcon defaultAvatar =
		Skin.findImage("Image.Friends.Contact.Avatar");

	/** "Small" default avatar. */
	private static ImageIcon smallAvatar =
		Skin.findImage("Image.Friends.Contact.Avatar.Small");

	/** "Large" default avatar. */
	private static ImageIcon largeAvatar =
		Skin.findImage("Image.Friends.Contact.Avatar.Large");
}
