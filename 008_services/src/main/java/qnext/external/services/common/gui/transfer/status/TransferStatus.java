/*
 * Progress value for one transfer that also carries an integer state and shows that state's text,
 * looked up through the skin API. setState and update both store the state and refresh the text;
 * setState also logs a warning for negative states other than -101 and -102. isComplete, isWaiting
 * and isIdle classify the state, with completion decided by FileTransferInfo.isFinalStatus plus
 * -102.
 */
package qnext.external.services.common.gui.transfer.status;

import qnext.external.services.common.gui.skin.CommandBuilder;
import qnext.external.services.common.gui.table.value.ProgressValue;
import qnext.external.services.common.transfer.FileTransferInfo;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.SkinAPI;

public class TransferStatus extends ProgressValue
{
    protected int state;
    
    /**
     * Text tables shared by every instance. They are built on the first lookup that has a skin API
     * and reused after that.
     */
    private static String[] stateNames, reservedNames;
    private SkinAPI skinApi;
    
    public TransferStatus(SkinAPI skinApi, int total, int state)
    {
        super(total);
        this.skinApi = skinApi;
        setState(state);
    }
    
    public TransferStatus(SkinAPI skinApi, int total)
    {
        this(skinApi, total, 0);
    }
    
    public TransferStatus(SkinAPI skinApi, TransferStatus that)
    {
        super(that);
        this.skinApi = skinApi;
        // Copies the source's state, which also recomputes the text with this instance's skin API.
        setState(null != that ? that.state : state);
    }

    public int getState()
    {
        return state;
    }
    
    public void setState(int state)
    {
        this.state = state;
        if (state < 0 && state != -102 && state != -101)
                DebugLog.log("Invalid received state: "+state, DebugLog.LogLevel.WARNING, true);
        this.text = lookupText(skinApi, state);
    }

    public boolean isComplete2()
    {
    	return (state == 12);
    }
    
    
    @Override
    public boolean isComplete()
    {
    	return isTerminal(state);
    }
    
    public static final boolean isTerminal(int state) {
    	return FileTransferInfo.isFinalStatus(state) || state == -102;   
    }
    
    public boolean isWaiting()
    {
    	return (state == 11);
    }

    /**
     * A transfer that is neither finished nor waiting: it has started and may be resumed.
     */
    public boolean isIdle()
    {
    	return !isComplete() && !isWaiting();
    }

    /**
     * Unlike setState, this stores the state without the invalid-state warning; total goes into
     * percent.
     */
    public void update(int total, int state)
    {
    	this.percent = total;
        this.state = state;
        
        this.text = lookupText(skinApi, state);
    }
    
    private static String lookupText(SkinAPI skinApi, int state)
    {
        // Without a skin API no table is built, and the placeholder "***" is returned.
        if (null == skinApi) return "***";
    
    	if (stateNames == null)
    		stateNames = new String[] {
     			CommandBuilder.getText(skinApi, CommandBuilder.STATE_TEXT_0),
     			CommandBuilder.getText(skinApi, CommandBuilder.STATE_TEXT_1),
     			CommandBuilder.getText(skinApi, CommandBuilder.STATE_TEXT_2),
     			CommandBuilder.getText(skinApi, CommandBuilder.STATE_TEXT_3),
     			null,
     			null,
     			CommandBuilder.getText(skinApi, CommandBuilder.STATE_TEXT_6),
     			CommandBuilder.getText(skinApi, CommandBuilder.STATE_TEXT_7),
     			"",
     			"",
     			CommandBuilder.getText(skinApi, CommandBuilder.STATE_TEXT_10),
     			CommandBuilder.getText(skinApi, CommandBuilder.STATE_TEXT_11),
     			CommandBuilder.getText(skinApi, CommandBuilder.STATE_TEXT_12),
     			CommandBuilder.getText(skinApi, CommandBuilder.STATE_TEXT_13),
     			CommandBuilder.getText(skinApi, CommandBuilder.STATE_TEXT_14)
     		};
    	
    	if (reservedNames == null)
    		reservedNames = new String[] {
     			CommandBuilder.getText(skinApi, CommandBuilder.STATE_TEXT_0),
     			CommandBuilder.getText(skinApi, CommandBuilder.STATE_TEXT_MINUS_101),
     			CommandBuilder.getText(skinApi, CommandBuilder.STATE_TEXT_MINUS_102)
     		};
    	
        // States 0 to 14 index stateNames directly. States -100, -101 and -102 map to
        // reservedNames indexes 0, 1 and 2 through -100 - state, so -101 gives 1. Anything else,
        // such as 15 or -50, gets the invalid-state text.
        if (state >= 0 && state < stateNames.length)
            return stateNames[state];
        // reserved negative states count down from -100
        if (state <= -100  &&
            -100 - state < reservedNames.length)
            return reservedNames[-100 - state];
        return CommandBuilder.getText(skinApi, CommandBuilder.STATE_TEXT_INVALID);
    }
    
}
