/*
 * Immutable chat participant with an integer id, a name, an owner flag kept in a bit mask, and a
 * description derived from the name at construction. Identity is the id alone: equals and hashCode
 * ignore name and flags, so a renamed copy made by the copy constructor equals the original. A
 * negative id marks a web user.
 */
package qnext.external.services.gtc.common.chat;

import qnext.external.services.text.util.StringUtils;

public final class ChatUser {
// Public Constants
    public static final int WEB_ID = -1;
    public static final int OWNER_FLAG = 0x1;
//============================================================================================================
// Own Instance Variables
    private final int id;
    private final int flags;
    private final String name;
    /**
     * Computed once from the name by StringUtils.filter; toString does not use it.
     */
    private final String description;
//============================================================================================================
// Constructors
    private ChatUser(int id, int flags, String name) {
        // The name is required because hasName, buildDescription and the description filter all
        // read it.
        if (null == name) {
            throw new NullPointerException("name");
        }
        this.id = id;
        this.flags = flags;
        this.name = name;
        this.description = StringUtils.filter(this.name);
    }

    public ChatUser(int id, String name) {
        this(id, 0, name);
    }

    public ChatUser(int id, String name, boolean bIsOwner) {
        this(id, bIsOwner ? OWNER_FLAG : 0, name);
    }

    /**
     * Keeps the id and owner flag and only replaces the name.
     */
    public ChatUser(ChatUser oldUser, String newName) {
        this(oldUser.getId(), newName, oldUser.isOwner());
    }
//============================================================================================================
// Own Instance Methods
    public final int getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return getName();
    }

    public boolean isOwner() {
        return hasFlag(OWNER_FLAG);
    }

    public boolean isWeb() {
        return getId() < 0;
    }

    /**
     * For example, id 5, name "Ann" and the owner flag give "Ann [5] Owner - Desktop", while id -1
     * without the flag gives "Ann [-1] - Web".
     */
    private String buildDescription() {
        StringBuilder sb = new StringBuilder(50);
            sb.append(getName());
            sb.append(" [");
            sb.append(getId());
            sb.append("]");
        if (isOwner()) {
            sb.append(" Owner");
        }
        if (isWeb()) {
            sb.append(" - Web");
        } else {
            sb.append(" - Desktop");
        }
        return sb.toString();
    }
//============================================================================================================
// Overriden Parent Methods
    @Override
    public String toString() {
        return buildDescription();
    }

    @Override
    public final boolean equals(Object o) {
        // Only the id is compared, so users with equal ids but different names or flags are equal,
        // which matches hashCode returning the id.
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ChatUser chatUser = (ChatUser) o;

        if (id != chatUser.id) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        return id;
    }
//============================================================================================================
// Class Helper Methods
    private final boolean hasFlag(int flag) {
        // A bit test: flags 0x1 with OWNER_FLAG gives true, and flags 0 gives false.
        return 0 != (flags & flag);
    }

    /**
     * An exact, case-sensitive comparison with the raw name, not the filtered description; a null
     * argument gives false.
     */
    public boolean hasName(String strChatName) {
        return getName().equals(strChatName);
    }
}
