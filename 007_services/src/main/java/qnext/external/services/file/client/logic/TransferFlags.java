/*
 * Constants for transfer code: action codes 1 to 7 as plain integers, and status and flag values
 * as single bits from 2 to 128, so the bits can be combined in one int.
 */
package qnext.external.services.file.client.logic;

public interface TransferFlags {

    int ACTION_UPLOAD = 1;
    int ACTION_DOWNLOAD = 2;
    int ACTION_DELETE = 3;    
    int ACTION_RENAME = 4;
    int ACTION_MOVE = 5;
    int ACTION_COPY = 6;
    int ACTION_CREATE = 7;
    
    int STATUS_ACTIVE = 1 << 1;
    int STATUS_PAUSED = 1 << 2;
    int FLAG_8 = 1 << 3;
    int FLAG_16 = 1 << 4;
    int FLAG_32 = 1 << 5;
    int FLAG_64 = 1 << 6;
    int FLAG_128 = 1 << 7;
}
