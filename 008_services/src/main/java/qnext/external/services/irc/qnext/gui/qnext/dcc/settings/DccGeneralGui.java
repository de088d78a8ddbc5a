package qnext.external.services.irc.qnext.gui.qnext.dcc.settings;

import qnext.external.services.common.gui.config.ErrorCodeException;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.FileFiltersListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.FileFiltersNotifier;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.FileFiltersSettings;
import qnext.external.services.irc.qnext.gui.qnext.options.AutoOptionsPanel;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.external.services.irc.qnext.support.Patterns;
import qnext.services.api.SkinAPI;

/*
 * Implements visual model to operate with common DCC settings
 */
public class DccGeneralGui extends FileFiltersNotifier
{
    /*
     * Constructor
     * @param api API
     */
    public DccGeneralGui( SkinAPI api )
    {
        // A failure while building the panel is only logged, so view and model may stay null.
        super( api );

        try
        {
            view = new AutoOptionsPanel();
            model = view.getContext();
            model.setSkinApi( api );
        }
        catch ( Exception ex )
        {
            DebugLog.log( "KIRCDCCGeneralGui not initialized", DebugLog.LogLevel.WARNING, true );
        }
    }

    /*
     * Validate model parameters
     * @return validation status
     * @throws ErrorCodeException if model parameters are incorrect
     */
    @Override
    public int validate() throws ErrorCodeException
    {
        // Port is checked first; a connection error is reported only when the port is valid.
        String errorId = null;

        // check port setting
        if ( false == isPortValid() )
        {
            errorId = IrcMessages.getInstance().getMessageById(  ModeFlags.DCC_PORT_ERROR );
        }
        else
        // check connection settings
        if ( false == isConnectionValid() )
        {
            errorId = IrcMessages.getInstance().getMessageById( ModeFlags.DCC_CONNECTION_ERROR );
        }

        if ( errorId != null )
        {
            throw new ErrorCodeException( errorId );
        }

        // A valid result always returns 50.
        return 50;
    }

    /*
     * Check if connection settings are valid
     * @return true if connection settings are correct
     */
    private boolean isConnectionValid()
    {
        AutoOptionsPanel panel = (AutoOptionsPanel)view;

        // The timeout and port values are read through the getPassword and getNick fields of the
        // shared panel; both must be digits only.
        String interval = panel.getPassword().trim();
        String port = panel.getNick().trim();

        return ( Patterns.isDigits( interval ) && Patterns.isDigits( port ) );
    }

    /*
     * Check if Port settings are valid
     * @return true if port settings are correct
     */
    private boolean isPortValid()
    {
        // With automatic ports on, the port text is not checked at all.
        if ( false == ( (AutoOptionsPanel)view ).isAutoSelected() )
        {
            String portString = ( (AutoOptionsPanel)view ).getHost().trim();

            // The text must match Patterns.isRangeList after trimming.
            return Patterns.isRangeList( portString );
        }

        return true;
    }

    /*
     * Checks the active panel and notifies listeners about the general settings
     */
    @Override
    public void checkActive() throws IllegalStateException
    {
        super.checkActive();

        // Listeners are sent the current general settings each time the panel is checked.
        notifyListeners( ( (FileFiltersSettings)configuration ).getConfig().getGeneralConfig() );
    }

    /*
     * Add listener for change events
     * @param listener listener for change events
     */
    @Override
    public void addListener( FileFiltersListener listener )
    {
        super.addListener( listener );

        // A new listener gets the current general settings at once, without waiting for the next
        // change.
        listener.onGeneralChanged( ( (FileFiltersSettings)configuration ).getConfig().getGeneralConfig() );
    }
}
