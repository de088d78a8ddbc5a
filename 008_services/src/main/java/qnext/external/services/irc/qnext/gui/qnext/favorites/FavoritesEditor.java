/*
 * Keeps the favorites configuration shared between up to two FavouritesPanel views and XML
 * storage. syncPanel either pulls a panel's channel combo box and favourites list into the
 * channels vector and the FavoriteList, or pushes them back into the panel; setSkin and update
 * pick the panel and the direction. XML goes through FavoriteList, with an optional DesCipher for
 * the locale.
 */
package qnext.external.services.irc.qnext.gui.qnext.favorites;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.SortedComboBoxModel;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.irc.qnext.gui.qnext.common.ZoneConfigurationBase;
import qnext.external.services.irc.qnext.gui.qnext.options.FavouritesPanel;
import qnext.external.services.irc.qnext.support.DesCipher;

public class FavoritesEditor extends ZoneConfigurationBase {
    private FavouritesPanel primaryPanel;
    private FavouritesPanel secondaryPanel;

    private FavoriteList favorites = new FavoriteList();
    /**
     * Combo box items. May hold plain channel strings from addChannel and FavoriteEntry objects
     * copied from a panel.
     */
    private Vector channels = new Vector();

    FavoriteList getFavorites() {
        return favorites;
    }

    public void setPrimaryPanel( FavouritesPanel skin ) {
        this.primaryPanel = skin;
    }

    public void setSecondaryPanel( FavouritesPanel skin ) {
        this.secondaryPanel = skin;
    }

    /**
     * isPrimary serves as the direction: true pulls from the matching panel, false pushes to it,
     * and any other skin is ignored.
     */
    @Override
    public void setSkin( boolean isPrimary, SkinLayout skin ) {
        if ( skin == primaryPanel ) {
            syncPanel( primaryPanel, isPrimary );
        }
        else if ( skin == secondaryPanel ) {
            syncPanel( secondaryPanel, isPrimary );
            // What the dialog stored shows on the Options page too, so the page's Apply keeps it.
            if ( isPrimary && null != primaryPanel && primaryPanel.isLoaded() ) {
                syncPanel( primaryPanel, false );
            }
        }
    }

    /**
     * Only the primary panel is synced when it is set; otherwise the secondary one is.
     */
    @Override
    public void update(boolean active) {
        if ( primaryPanel != null ) {
            syncPanel( primaryPanel, active );
        }
        else if ( secondaryPanel != null ) {
            syncPanel( secondaryPanel, active );
        }
    }

    /**
     * get true copies the panel into this editor, and false copies this editor into the panel.
     * Pulling casts each list item to FavoriteEntry, and pushing casts both models to
     * SortedComboBoxModel.
     */
    private void syncPanel( FavouritesPanel panel, boolean get ) {
        if ( get ) {

            Object channel = panel.getChannelComboBox().getSelectedItem();
            // Adding the current selection first keeps it among the copied channels even if it was
            // not yet an item.
            panel.getChannelComboBox().addItem( channel );

            channels.clear();

            ComboBoxModel cmodel = panel.getChannelComboBox().getModel();
            for ( int i = 0; i < cmodel.getSize(); i++ ) {
                channels.add( cmodel.getElementAt( i ) );
            }

            ListModel lmodel = panel.getFavouriteChannelsList().getModel();

            FavoriteEntry[] entries = new FavoriteEntry[ lmodel.getSize() ];
            for ( int i = 0; i < entries.length; i++ ) {
                entries[i] = (FavoriteEntry) lmodel.getElementAt( i );
            }

            favorites.entries = entries;
        }
        else {

            SortedComboBoxModel cmodel = (SortedComboBoxModel) panel.getChannelComboBox().getModel();

            cmodel.removeAllElements();
            cmodel.addAll( channels );

            SortedComboBoxModel lmodel = (SortedComboBoxModel) panel.getFavouriteChannelsList().getModel();
            lmodel.removeAllElements();
            for ( int i = 0; i < favorites.entries.length; i++ ) {
                lmodel.addElement( favorites.entries[i] );
            }

            if ( 0 == lmodel.getSize() || null == panel.getFavouriteChannelsList().getSelectedValue() ) {
                panel.setListItemSelected( false );
            }
        }
    }

    /**
     * An entry match ignores case while the string check is exact: with the entry "#java" held,
     * "#JAVA" is skipped, but with only the string "#java" held, "#JAVA" is added.
     */
    void addChannel( String channel ) {
        // skip channels already held as favorite entries (case-insensitive)
        for ( int n = 0; n < channels.size(); n++ ) {
            Object obj = channels.get( n );
            if ( obj instanceof FavoriteEntry &&
                    ( (FavoriteEntry) obj ).getChannel().equalsIgnoreCase( channel ) ) {
                return;
            }
        }

        // add the channel name if not already present
        if ( false == channels.contains( channel ) ) {
            channels.add( channel );
        }
    }

    //
    // restore configuration
    //
    public void readXml( Element data ) {
        loadXmlWith( data, null );
    }

    public void writeXml( Element data ) {
        saveXmlWith( data, null );
    }

    /**
     * Only the favorites are replaced; channels changes solely through syncPanel and addChannel.
     */
    public void loadXmlWith( Element data, DesCipher cipher ) {
        favorites.readEntries( data, cipher );
    }

    //
    // store configuration
    //
    public void saveXmlWith( Element data, DesCipher cipher ) {
        favorites.writeEntries( data, cipher );
    }
}
