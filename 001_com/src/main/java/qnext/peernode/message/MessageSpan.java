/*
 * Records a range inside a MessageWrapper as a start and an end offset. The constructor stores
 * both as given and checks neither their order nor their bounds.
 */
package qnext.peernode.message;

public class MessageSpan {
	//***********************************************************************************
	//Member Variables:
	//***********************************************************************************
	protected MessageWrapper message = null;
	protected int start = 0;
	protected int end = 0;

	//***********************************************************************************
	//Constructors:
	//***********************************************************************************
	public MessageSpan(MessageWrapper message, int start, int end) {
		this.message = message;
		this.start = start;
		this.end = end;
	}
}
