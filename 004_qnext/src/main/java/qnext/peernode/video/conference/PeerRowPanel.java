/*
 * Lays out one participant row, with an avatar on the left and, beside it, a name label, a comment
 * text field and a status line. Renderers and editors call updateRow once per row, so a single
 * panel is reused for many rows. Insets copied from a template skin text field keep the labels
 * lined up with the field's text.
 */
package qnext.peernode.video.conference;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Skin;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import qnext.external.services.common.gui.document.NewlineFilterDocument;
import qnext.services.api.PeerMenuAPI;

final class PeerRowPanel extends JPanel {

    /**
     * Serves as the thickness of both the empty border of an unselected row and the focus-coloured
     * line of a selected row, so the row keeps the same size either way.
     */
    private static final int INSET = 2;
    private static final int TEXT_WIDTH = 62;
    private static final int TEXT_HEIGHT = 50;
    private final JLabel avatarLabel;
    private final JLabel statusLabel;
    private final JTextField nameField;
    private final JLabel detailLabel;
    private final Border focusedBorder;
    private final Border unfocusedBorder;
    /**
     * The value 2 is SwingConstants.LEFT, so the avatar sits at the left edge of its label.
     */
    private static final int LABEL_ALIGN = 2;
    private static final int PADDING_RIGHT = 10;
    private static final int PADDING_TOP = 2;
    private static final int SPACING = 3;
    private PeerMenuAPI peerMenuApi;

    PeerRowPanel(PeerMenuAPI peerMenuApi, boolean editable) {
        super(new BorderLayout());

        this.peerMenuApi = peerMenuApi;
        Skin skin = peerMenuApi.skin.getSkin();
        unfocusedBorder = BorderFactory.createEmptyBorder(PeerRowPanel.INSET, PeerRowPanel.INSET, PeerRowPanel.INSET, PeerRowPanel.INSET);
        focusedBorder = BorderFactory.createLineBorder(skin.getFocusColor(), PeerRowPanel.INSET);

        InstanceTextField field = skin.utility.createTemplateTextField();

        // The template border's insets are copied into an empty border, so labels and a read-only
        // field line up with an editable field's text. If the template has no border, emptyBorder
        // stays null and no padding is added.
        Border border = field.getBorder();
        EmptyBorder emptyBorder = null;
        if (null != border) {
            Insets insets = border.getBorderInsets(field);
            emptyBorder = new EmptyBorder(insets);
        }

        setBorder(unfocusedBorder);
        setOpaque(false);
        setFocusable(false);

        // Avatar
        avatarLabel = new JLabel();
        avatarLabel.setOpaque(false);
        avatarLabel.setFocusable(false);
        avatarLabel.setHorizontalAlignment(PeerRowPanel.LABEL_ALIGN);
        // A fixed 66 by 54 size keeps every row the same height, whatever icon is set.
        avatarLabel.setPreferredSize(new Dimension(66, 54));
        avatarLabel.setBorder(new EmptyBorder(PeerRowPanel.PADDING_TOP, PeerRowPanel.INSET, PeerRowPanel.SPACING, PeerRowPanel.PADDING_RIGHT));
        add(avatarLabel, BorderLayout.WEST);

        // Detail panel
        JPanel detailPanel = new JPanel(new BorderLayout());
        detailPanel.setOpaque(false);
        detailPanel.setFocusable(false);
        add(detailPanel, BorderLayout.CENTER);

        // Title
        InstanceLabel template = skin.utility.createTemplateLabel("MAIN.friends.template.online");
        statusLabel = new JLabel();

        statusLabel.setFont(template.getFont());
        statusLabel.setForeground(template.getForeground());
        statusLabel.setOpaque(false);
        statusLabel.setFocusable(false);


        JPanel titlePanel = new JPanel(new BorderLayout());
        titlePanel.setBorder(emptyBorder);
        titlePanel.setOpaque(false);
        titlePanel.add(statusLabel, BorderLayout.CENTER);
        detailPanel.add(titlePanel, BorderLayout.NORTH);

        // Value
        nameField = field;
        nameField.setDocument(new NewlineFilterDocument());
        nameField.setFocusable(editable);
        nameField.setEditable(editable);
        // A read-only field swaps the skin border for the insets-only border so that it looks like
        // a label; the editable editor keeps the skin border.
        if (!editable) {
            nameField.setBorder(emptyBorder);
        }
        JPanel valuePanel = new JPanel(new BorderLayout());
        valuePanel.setOpaque(false);
        valuePanel.add(nameField, BorderLayout.CENTER);
        detailPanel.add(valuePanel, BorderLayout.CENTER);

        // Detail
        detailLabel = new JLabel();
        detailLabel.setForeground(field.getForeground());
        detailLabel.setFont(field.getFont());
        detailLabel.setBorder(emptyBorder);
        detailLabel.setFocusable(false);
        detailPanel.add(detailLabel, BorderLayout.SOUTH);
    }

    void updateRow(ListEntry entry, boolean selected) {
        // Only the read-only renderer shows selection through its border; the editor's border is
        // left untouched.
        if (!nameField.isEditable()) {
            setBorder(selected ? focusedBorder : unfocusedBorder);
        }

        statusLabel.setText(entry.getName());
        nameField.setText(entry.getComment());
        int mode = entry.getMode();
        // Mode 6 shows a single space rather than an empty string, which keeps the detail line at
        // font height so the row does not shrink.
        if (mode == 6) {
            detailLabel.setText(" ");
        } else {
            String text = RosterEntry.getStatusText(mode, peerMenuApi.skin.getSkin());
            // A null status text becomes empty; otherwise the %1 placeholder is removed and the
            // result trimmed, so "Away %1" shows as "Away".
            text = text == null ? "" : Toolbox.replaceAll(text, "%1", "");
            detailLabel.setText(text.trim());
        }
        ImageIcon icon = peerMenuApi.getPeerAvatar(entry.getId(), entry.getState(), true);
        avatarLabel.setIcon(icon);
    }

    JTextField getNameField() {
        return nameField;
    }


}
