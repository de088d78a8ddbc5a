/*
 * Serializable holder for a peer's small, medium and large avatar icons, name, email and phone.
 * The icons start null and the strings start empty.
 */
package qnext.gui.contacts;

import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * Container for a peer's avatars, name, email and phone.
 */
public class PeerDescription implements Serializable {
	public static final int AVATAR_SMALL = 0;
	public static final int AVATAR_MEDIUM = 1;
	public static final int AVATAR_LARGE = 2;

	public ImageIcon avatar_small = null;
	public ImageIcon avatar = null;
	public ImageIcon avatar_large = null;
	public String name = "";
	public String email = "";
	public String phone = "";
	public boolean ignoreAvatar = false;
}
