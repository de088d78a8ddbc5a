/*
 * Serializable message between transfer peers holding an opcode, the index of the file it concerns
 * and an optional byte payload.
 */
package qnext.peernode.transfer;

import java.io.Serializable;

public class TransferData implements Serializable {
  public static final int TD_NONE = 0;
  public static final int TD_FIRST_SEND = 1;
  public static final int TD_NEXT_SEND = 2;
  public static final int TD_DATA = 3;
  public static final int TD_COMPLETE = 4;
  public static final int TD_PAUSE = 5;
  public static final int TD_UNPAUSE = 6;
  public static final int TD_SYNC_PAUSE = 7;
  public static final int TD_SYNC_UNPAUSE = 8;
  public static final int TD_CRC_REQUEST = 9;
  public static final int TD_CRC_RESPONSE = 10;

  /**
   * Only the constructor sets opcode and index; data stays null until assigned.
   */
  public long fileIndex=0;
  public int opcode=TD_NONE;
  public byte [] data=null;

  public TransferData(int opcode,long fileIndex) {
    this.opcode=opcode;
    this.fileIndex=fileIndex;
  }
}
