package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.command.DataCommand;
import qnext.external.services.common.data.node.TreeItem;

/**
 * Handler for data commands issued on a tree item.
 */
public interface IDataCommandable
{
	/**
	 * Handle a data command.
	 * @param item Tree item the command applies to.
	 * @param command Command object specifying details of message.
	 */
	void handle(TreeItem item, DataCommand command);
}
