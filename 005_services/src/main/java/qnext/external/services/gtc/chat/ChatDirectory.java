/*
 * Lookup contract for chat data: a chat user by client id, and a user list by channel name.
 */
package qnext.external.services.gtc.chat;

import qnext.external.services.gtc.common.chat.ChatUser;
import qnext.external.services.gtc.common.chat.UserList;

public interface ChatDirectory {

	ChatUser getUser(int clientId);

	UserList findChannel(String name);

}
