package com.zalrelix.common.dialog.common;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.GuiUtils;
import com.zalrelix.common.dialog.util.StringUtils;
import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import qnext.services.api.SkinAPI;

/**
 * Common dialogs class
 * <p/>
 * Has a set of static fast functions for showing a standard dialogs. They are
 * positioned relative to their parent component (it uses code
 * GuiUtils.setLocationOnScreen(dialog, parent, 100);). It is possible to customize
 * dialogs by creating a new CommonDialog instance with a large amount of
 * parameters
 * <p/>
 */
public final class CommonDialog extends AbstractShowable
{
    private static final boolean DEBUG_ENABLED = false;

    public static final int YES = -2;
    public static final int NO = -3;
    public static final int OK = -4;
    public static final int CANCEL = -5;
    public static final int RETRY = -6;
    public static final int SKIP = -7;
    public static final int NONE = -1;


    public static final int JUSTIFICATION_LEFT = 0;
    public static final int JUSTIFICATION_RIGHT = 1;
    public static final int JUSTIFICATION_CENTER = 2;
    public static final int JUSTIFICATION_DEFAULT = JUSTIFICATION_LEFT;

    private static final String DIALOG_RESOURCE_ID = "IDF_COMMON";

    private static final String ICON_ELEMENT_NAME = "Icon";
    private static final String MESSAGE_ELEMENT_NAME = "Message";

    private static final String BUTTON_ID_PREFIX = "Button.";
    private static final String NOT_SHOW_AGAIN_ELEMENT_NAME = "CheckBox.NotShowAgain";

    /**
     * Skin api instance that is used to create dialog
     */
    private SkinAPI skinApi;
    /**
     * Parent component for dialog (or, may be, window)
     */
    private Component parentComponent;
    /**
     * The message being displayed (its string representation is shown)
     */
    private Object message;
    /**
     * Dialog title
     */
    private String title;
    /**
     * Icon to be displayed on left side of dialog
     */
    private ImageIcon icon;
    /**
     * Button captions to be displayed
     */
    private Object[] buttons;
    /**
     * Default selcted button
     */
    private int defaultButtonIndex;
    /**
     * Result that user have selected (code that is returned from button
     * listener is remembered and stored through this field)
     */
    private int result;
    /**
     * Justification of the message text
     */
    private int justification = JUSTIFICATION_DEFAULT;

    /**
     * Text for checkbox "Do not show again". If it is null, checkbox is not displayed
     */
    private String notShowAgainMessage;

    /**
     * Remember, whether user have pressed "do not show again" checkbox while closing dialog
     */
    private boolean notShowAgain = false;


    /**
     * Constructs a CommonDialog with a specified skinapi instance
     *
     * @param skinAPI Skin Api which will be used to create skined dialogs
     */
    public CommonDialog(SkinAPI skinAPI)
    {
        // The skin API is required; every dialog is built and measured through it.
        if (null == skinAPI)
        {
            throw new NullPointerException("skinApi");
        }

        skinApi = skinAPI;
    }

    private final static void doNothing(String message)
    {

    }

    @Override
    protected SkinDialog prepareShowable()
    {
        final int buttonCount = CommonResourceLoader.getIntProperty(skinApi, "IDC_COMMON.Count.Buttons", 5);
        final boolean buttonAlignment = CommonResourceLoader.getStringProperty(skinApi, "IDC_COMMON.Align.Buttons", "right").equals("right");

        final Skin skin = skinApi.getSkin();
        final int rightButtonMargin = CommonResourceLoader.getIntConstant(skin, "Style.Right.Button.Margin", 8);
        final int leftMargin = CommonResourceLoader.getIntConstant(skin, "Style.Left.Margin", 8);
        final int bottomMargin = CommonResourceLoader.getIntConstant(skin, "Style.Container.Bottom.Margin", 8);
        final int rightMargin = CommonResourceLoader.getIntConstant(skin, "Style.Container.Right.Margin", 8);
        final int verticalGap = CommonResourceLoader.getIntConstant(skin, "Style.Element.Group.Vertical.Gap", 8);


        final SkinDialog skinDialog = createDialog(title, parentComponent);

        final int maxMessageWidth = getMaxMessageWidth();

        Component defaultButtonComponent = null;

        // The count must be between 1 and the number of button slots in the skin (property default
        // 5). Zero or too many captions throw IllegalArgumentException at the end of this if. A
        // null array fails earlier, on the length read.
        if (buttons.length > 0 && buttons.length <= buttonCount)
        {
            final AbstractButton dlgButtons[] = new AbstractButton[buttons.length];
            String[] buttonCaptions = new String[buttons.length];

            for (int i = 0; i < buttons.length; i++)
            {
                if (buttons[i] == null)
                {
                    throw new NullPointerException("Button caption on pos " + i);
                }

                final String buttonCaption = buttons[i].toString();
                buttonCaptions[i] = buttonCaption;

                // With right alignment, captions fill the skin slots from the right: for three
                // buttons, caption 0 goes to "Button.2" and caption 2 to "Button.0". The listener
                // still gets the caption index i, so raw results always follow the caption order,
                // not the slot order.
                final int buttonIndex = buttonAlignment ? buttons.length - i - 1 : i;

                AbstractButton dialogButton = (AbstractButton) findComponent2(skinDialog, BUTTON_ID_PREFIX + buttonIndex);
                dialogButton.setVisible(true);
                dialogButton.setText(buttonCaption);
                dlgButtons[i] = dialogButton;
                dialogButton.addActionListener(new ResultButtonListener(i));
                if (i == defaultButtonIndex)
                {
                    defaultButtonComponent = dialogButton;
                    // With a single button the default flag is not set at this point. It is set
                    // after positioning for any count.
                    if (buttons.length > 1 && defaultButtonComponent instanceof InstanceButton)
                    {
                        ((InstanceButton) defaultButtonComponent).setDefault(true);
                    }
                }
            }


            // hide unused frame components
            for (int i = buttons.length; i < buttonCount; i++)
            {
                AbstractButton dialogButton = (AbstractButton) findComponent2(skinDialog, BUTTON_ID_PREFIX + i);

                hideComponent(dialogButton, false);
            }

            // The layout is recomputed after hiding the unused slots, so the button bounds read
            // below reflect the final arrangement.
            skinDialog.getSkinContentPane().resizeComponents();

            // A zero mnemonic means no key could be assigned to that caption, and the button keeps
            // none.
            char[] mnemonics = StringUtils.getMnemonics(buttonCaptions);

            Rectangle occupiedArea = null;
            Component container = null;
            for (int i = 0; i < dlgButtons.length; i++)
            {
                Rectangle areaRect = dlgButtons[i].getBounds();
                if (null == occupiedArea)
                {
                    occupiedArea = areaRect;
                }
                else
                {
                    occupiedArea.add(areaRect);
                }

                char mnemonic = mnemonics[i];
                if (mnemonic != 0)
                {
                    dlgButtons[i].setMnemonic((int) mnemonic);
                }

                if (null == container)
                {
                    // The first button's parent serves as the container width reference for all
                    // buttons.
                    container = dlgButtons[i].getParent();
                }
            }

            int deltaSize = 0;
            if (buttonAlignment)
            {
                if (occupiedArea.x < leftMargin)
                {
                    // Right-aligned buttons are laid out from the right edge, so an overflow shows
                    // up as a small or negative x for the leftmost one. The dialog then widens by
                    // |x| plus the margin; for example, x = -20 with margin 8 gives 28. An x
                    // between 0 and leftMargin also widens the dialog, by x + margin.
                    deltaSize = Math.abs(occupiedArea.x) + rightButtonMargin;
                }
            }
            else if (occupiedArea.width + rightButtonMargin > container.getWidth())
            {
                // The dialog widens by the amount the buttons plus margin overrun the container.
                deltaSize = (occupiedArea.width + rightButtonMargin) - container.getWidth();
            }

            Dimension dialogSize = skinDialog.getSize();
            if (deltaSize > 0)
            {
                dialogSize.width += deltaSize;
            }

            // The width is capped at 1000 pixels whatever the buttons asked for. Later steps
            // (checkbox, message) may still widen the dialog past this.
            dialogSize.width = Math.min(dialogSize.width, 1000);

            resizeDialog(skinDialog, dialogSize);


            final InstanceCheckBox notShowAgainBox = (InstanceCheckBox) findComponent2(skinDialog, NOT_SHOW_AGAIN_ELEMENT_NAME);

            if (null != notShowAgainMessage)
            {
                notShowAgainBox.setVisible(true);
                notShowAgainBox.setText(notShowAgainMessage);

                skinDialog.getSkinContentPane().resizeComponents();

                // Pixels by which the checkbox plus right margin overruns its parent. For example,
                // x 10, width 300, margin 8 and parent width 280 give 38, so the dialog grows by
                // 38.
                int extraWidth = (notShowAgainBox.getX() + notShowAgainBox.getWidth() + rightMargin) - notShowAgainBox.getParent().getWidth();

                if (extraWidth > 0)
                {
                    dialogSize = skinDialog.getSize();
                    dialogSize.width += extraWidth;
                    resizeDialog(skinDialog, dialogSize);
                }

                // The flag follows every toggle while the dialog is open. When no checkbox text is
                // set, this listener is never added and isNotShowAgain stays false.
                notShowAgainBox.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent event)
                    {
                        if (event.getSource() == notShowAgainBox)
                        {
                            notShowAgain = notShowAgainBox.isSelected();
                        }
                    }
                });
            }
            else
            {
                notShowAgainBox.setVisible(false);
            }

            int iconBottom = 0;

            final InstanceImage imageComponent = (InstanceImage) findComponent2(skinDialog, ICON_ELEMENT_NAME);
            final Dimension baseIconSize = imageComponent.getSize();
            imageComponent.setIcon(icon);

            if (null != icon)
            {
                imageComponent.setSize(icon.getIconWidth(), icon.getIconHeight());
            }
            else
            {
                // Resetting the skin bounds to "-1" lets the layout stop reserving room for the
                // hidden icon.
                hideComponent(imageComponent, true);
            }

            // Only growth is applied. An icon smaller than the skin placeholder never shrinks the
            // dialog.
            growDialogToFit(skinDialog, baseIconSize, imageComponent.getSize());

            iconBottom = imageComponent.getY() + imageComponent.getHeight();


            // The message must be non-null by show time; the factories that pass null set it
            // afterwards.
            final String messageText = message.toString();

            final InstanceLabel label = getMessageLabel(skinDialog);
            final FrameLabel fLabel = (FrameLabel) label.getFrameComponent();
            fLabel.setJustification(justification);

            Component messageContainer = label.getParent();
            // Empty lines are skipped by the tokenizer, so they never affect the widest-line
            // measure.
            StringTokenizer tokenizer = new StringTokenizer(messageText, "\n", false);

            FontMetrics metrics = label.getFontMetrics(label.getFont());

            int maximalWidth = 0;
            while (tokenizer.hasMoreTokens())
            {
                final String token = tokenizer.nextToken();
                final int tokenWidth = metrics.stringWidth(token);
                if (tokenWidth > maximalWidth)
                {
                    maximalWidth = tokenWidth;
                }
            }

            // The dialog widens only when the widest line fits under the screen-based limit but
            // not in the current label. The width grows by exactly the shortfall. A line wider
            // than the limit leaves the width as it is.
            if (maximalWidth < maxMessageWidth && label.getWidth() < maximalWidth)
            {
                dialogSize = skinDialog.getSize();
                dialogSize.width += maximalWidth - label.getWidth();
                resizeDialog(skinDialog, dialogSize);
            }

            label.setText(messageText);


            skinDialog.getSkinContentPane().resizeComponents();


            Dimension baseSize = label.getSize();
            // The amount by which the label's height overruns the space below its top, less the
            // bottom margin. Label height 100, container 300, label y 220 and margin 8 leave 72
            // pixels of room, so targetSize is 28 and the dialog grows by 28.
            int targetSize = baseSize.height - (messageContainer.getHeight() - label.getY() - bottomMargin);
            if (targetSize > 0)
            {
                final Dimension extendedSize = baseSize.getSize();
                extendedSize.height += targetSize;
                growDialogToFit(skinDialog, baseSize, extendedSize);
            }

            int messageBottom = Math.max(iconBottom, label.getY() + label.getHeight());

            if (true == notShowAgainBox.isVisible())
            {
                // Pushes the dialog taller so the checkbox sits at least verticalGap below the
                // lower of the icon and the message.
                int extra = (messageBottom + verticalGap) - notShowAgainBox.getY();
                if (extra > 0)
                {
                    dialogSize = skinDialog.getSize();
                    dialogSize.height += extra;
                    resizeDialog(skinDialog, dialogSize);
                }
            }

        }
        else
        {
            throw new IllegalArgumentException("Invalid button count: " + buttons.length);
        }

        GuiUtils.setLocationOnScreen(skinDialog, parentComponent, 100);

        if (defaultButtonComponent != null)
        {
            if (defaultButtonComponent instanceof InstanceButton)
            {
                ((InstanceButton) defaultButtonComponent).setDefault(true);
            }
            else if (defaultButtonComponent instanceof JButton)
            {
                skinDialog.getSkinContentPane().getRootPane().setDefaultButton((JButton)
                        defaultButtonComponent);
            }
            // Focus goes to the default button so that Enter and the keyboard act on it first.
            defaultButtonComponent.requestFocusInWindow();
            SkinWindow.updateSizedWindow(skinDialog, true, true);
        }
        else
        {
            // -1 means "no default button". Any other index that matched no caption throws here,
            // after the skin dialog has already been built.
            if (defaultButtonIndex != -1)
            {
                throw new IllegalArgumentException("DefaultButtonID not found in buttonIDs.");
            }
        }

        // Clears any result left over from an earlier show, so closing without pressing a button
        // reports NONE through mapResult.
        setResult(NONE);
        return skinDialog;
    }

    @Override
    protected void unprepareShowable(SkinDialog skinDialog)
    {
        // Disposes the skin dialog, so each show builds a fresh one through prepareShowable.
        skinDialog.dispose();
    }


    private final void hideComponent(Component component, boolean resetSize)
    {
        component.setVisible(false);
        if (true == resetSize)
        {
            InstanceQuery componentQuery = (InstanceQuery) component;
            componentQuery.getComponentBounds().setWidth("-1");
            componentQuery.getComponentBounds().setHeight("-1");
        }
    }


    private final void resizeDialog(SkinDialog dialog, Dimension size)
    {
        // setSize and the skin refresh are skipped when the size is unchanged.
        if ((dialog.getWidth() != size.width) || (dialog.getHeight() != size.height))
        {
            dialog.setSize(size);
            SkinWindow.updateSizedWindow(dialog, true, false);
        }
    }

    private final void growDialogToFit(SkinDialog dialog, Dimension baseSize, Dimension extendedSize)
    {
        Dimension dialogSize = dialog.getSize();
        if (extendedSize.width > baseSize.width)
        {
            dialogSize.width += extendedSize.width - baseSize.width;
        }
        if (extendedSize.height > baseSize.height)
        {
            dialogSize.height += extendedSize.height - baseSize.height;
        }
        resizeDialog(dialog, dialogSize);
    }

    private final InstanceLabel getMessageLabel(SkinDialog dialog)
    {
        return (InstanceLabel) findComponent2(dialog, MESSAGE_ELEMENT_NAME);
    }

    private final InstanceQuery findComponent2(SkinDialog dialog, String id)
    {
        // Every element id is looked up under the "IDF_COMMON" dialog prefix. A missing element
        // throws instead of returning null, so callers can cast without checks.
        final String resId = DIALOG_RESOURCE_ID + '.' + id;

        InstanceQuery skinComponent = dialog.getSkinContentPane().findComponent(resId);

        if (skinComponent == null)
        {
            throw new IllegalStateException("Cannot component: " + resId);
        }

        return skinComponent;
    }

    /**
     * Shows the dialog. In debug mode a stack trace is printed when it is called from the event
     * dispatch thread for a dialog without "do not show again" checkbox
     */
    @Override
    public void show(int flags)
    {

        if (isDEBUG && SwingUtilities.isEventDispatchThread())
        {
            final String nope = notShowAgainMessage;
            if (null == nope)
            {
                (new Exception("For modal dialogs use SimpleDialog instead CommonDialog")).printStackTrace();
            }
        }

        super.show(flags);
    }


    public int show()
    {
        // Shows with flags 1 and returns the mapped result, so NONE is only seen in MODE_DEFAULT.
        show(1);
        return getResult();
    }

    /**
     * Hides a dialog and unblocks a show() function (if it is called thread is suspended, dialog event handlers are not
     * invoked)
     *
     * @param result result code that must be returned by show method
     */
    public void hide(int result)
    {
        // The result is stored before hiding, so show() reads it once it returns.
        setResult(result);
        super.hide();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void hide()
    {
        hide(NONE);
    }


    /**
     * Returns an instance of SkinAPI that was used to initialize the dialog
     *
     * @return a SkinAPI instance
     */
    public final SkinAPI getSkinAPI()
    {
        return skinApi;
    }


    //-------------- Here we go bean properties
    //------------------------------Parent window property

    /**
     * Returns a parent component for this dialog
     *
     * @return a Component or null for the root dialog
     */
    @Override
    public final Component getParent()
    {
        return parentComponent;
    }

    /**
     * Sets the parent component of dialog
     *
     * @param parentComponent the parentComponent to be set
     */
    public final void setParent(Component parentComponent)
    {
        this.parentComponent = parentComponent;
    }


    //------------------------------Message


    /**
     * Returns the message for this dialog
     *
     * @return the message if exists, otherwise null
     */
    public final Object getMessage()
    {
        return message;
    }

    /**
     * Sets the text of dialog
     *
     * @param message the message to be set
     */
    public final void setMessage(Object message)
    {
        this.message = message;
    }

    //------------------------------Title

    /**
     * Returns the title for this dialog
     *
     * @return the title if exists, otherwise null
     */
    public final String getTitle()
    {
        return title;
    }

    /**
     * Sets the title of dialog
     *
     * @param title the title to be set
     */
    public final void setTitle(String title)
    {
        this.title = title;
    }


    //------------------------------Icon

    /**
     * Returns an icon of this dialog
     *
     * @return an icon
     */
    public final ImageIcon getIcon()
    {
        return icon;
    }

    /**
     * Sets the icon for this dialog
     *
     * @param icon the icon to set
     */
    public final void setIcon(ImageIcon icon)
    {
        this.icon = icon;
    }


    //------------------------------Justification

    /**
     * Returns a justification of this dialog
     *
     * @return a justification
     */
    public final int getJustification()
    {
        return justification;
    }

    /**
     * Sets a JUSTIFICATION_XXX value for message. If not set, JUSTIFICATION_DEFAULT is used
     *
     * @param justification justification settings
     */
    public final void setJustification(int justification)
    {
        this.justification = justification;
    }

    //------------------------------Do not show again

    /**
     * Set a plain text to be a label of checkbox. If it is null, then boxbox is not visible
     *
     * @param messageAboutCheckBox plain text (or null)
     */
    public final void setNotShowAgainMessage(final String messageAboutCheckBox)
    {
        notShowAgainMessage = messageAboutCheckBox;
    }


    /**
     * Returns a state of checkbox (if it was specified)
     *
     * @return true, if checkbox was selected
     */
    public final boolean isNotShowAgain()
    {
        return notShowAgain;
    }


    //------------------------------Buttons

    /**
     * Returns an buttons array. It is not permited to change an array fields.
     *
     * @return buttons array
     */
    public final Object[] getButtons()
    {
        return buttons;
    }

    /**
     * Sets an buttons descriptions array. It is not permited to change an array fields.
     *
     * @param buttons buttons array
     */
    public final void setButtons(Object[] buttons)
    {
        this.buttons = buttons;
        // Any call here resets the mode to MODE_DEFAULT, so raw indexes come back as they are. The
        // preset factories therefore have to set buttonMode after the factory call that invokes
        // setButtons, or their mapping is lost.
        buttonMode = MODE_DEFAULT;
    }

//------------------------------Default button index

    /**
     * Returns an default button property
     *
     * @return default button
     */
    public final int getDefaultButtonIndex()
    {
        return defaultButtonIndex;
    }

    /**
     * Sets an index of default button
     *
     * @param defaultBtnIndex default button index
     */
    public final void setDefaultButtonIndex(int defaultBtnIndex)
    {
        this.defaultButtonIndex = defaultBtnIndex;
    }


//------------------------------ BEAN methods


    /**
     * Returns a result of showing a dialog. May match OK,  CANCEL, YES, NO, NONE, RETRY and SKIP
     *
     * @return a dialog result after it was closed
     */
    public final int getResult()
    {
        return mapResult(result);
    }

    /**
     * Sets a result internal field to a new value
     *
     * @param result the new raw result
     */
    protected final void setResult(int result)
    {
        this.result = result;
    }


//------------------------------ CUSTOM(FACTORY) dialogs


    /**
     * Static helper method for easy creating of a custom dialog
     *
     * @param api           Skin Api instance that will be used (not null)
     * @param parent        parent component on which dialog will be placed (or null)
     * @param message       message object
     * @param justification text justification
     * @param titleId       identifier for title (or null)
     * @param iconId        identifier for icon ( or null)
     * @param buttonIds     buttons identifiers (or null)
     * @param defaultButton default button index
     *
     * @return a new custom dialog
     */
    public static CommonDialog createCustomDialogFromResource(SkinAPI api, Component parent, Object message, int justification, String titleId, String iconId, String[] buttonIds, int defaultButton)
    {
        String[] captions = null;

        if (buttonIds != null)
        {
            captions = new String[buttonIds.length];
            for (int i = 0; i < buttonIds.length; i++)
            {
                captions[i] = CommonResourceLoader.getString(api, buttonIds[i]);
            }
        }

        return createCustomDialog(api, parent, message, justification, titleId, CommonResourceLoader.getImageIcon(iconId), captions, defaultButton);
    }

    /**
     * Static helper method for easy creating of a custom dialog
     *
     * @param api           Skin Api instance that will be used (not null)
     * @param parent        parent component on which dialog will be placed (or null)
     * @param message       message object
     * @param titleId       identifier for title (or null)
     * @param iconId        identifier for icon ( or null)
     * @param buttonIds     buttons identifiers (or null)
     * @param defaultBtnIdx default button index
     *
     * @return a new custom dialog
     */
    public static CommonDialog createCustomDialogFromResource(SkinAPI api, Component parent, Object message, String titleId, String iconId, String[] buttonIds, int defaultBtnIdx)
    {
        return createCustomDialogFromResource(api, parent, message, JUSTIFICATION_DEFAULT, titleId, iconId, buttonIds, defaultBtnIdx);
    }

    /**
     * Static helper method for easy creating of a custom dialog. Input UI and verifier are not supported any more
     * and must be null
     *
     * @param api                Skin Api instance that will be used (not null)
     * @param parent             parent component on which dialog will be placed (or null)
     * @param message            message object
     * @param titleId            identifier for title (or null)
     * @param iconId             identifier for icon ( or null)
     * @param buttonIds          buttons identifiers (or null)
     * @param defaultBtnIdx      default button index
     * @param inputUI            must be null
     * @param customInputMachine must be null
     *
     * @return a new custom dialog
     */
    public static CommonDialog createCustomDialogFromResource(SkinAPI api, Component parent, Object message, String titleId, String iconId, String[] buttonIds, int defaultBtnIdx, IInputUI inputUI, IInputVerifier customInputMachine)
    {
        return createCustomDialogFromResource(api, parent, message, JUSTIFICATION_DEFAULT, titleId, iconId, buttonIds, defaultBtnIdx, inputUI, customInputMachine);
    }


    /**
     * Static helper method for easy creating of a custom dialog. Input UI and verifier are not supported any more
     * and must be null
     *
     * @param api                Skin Api instance that will be used (not null)
     * @param parent             parent component on which dialog will be placed (or null)
     * @param message            message object
     * @param justification      text justification
     * @param titleId            identifier for title (or null)
     * @param iconId             identifier for icon ( or null)
     * @param buttonIds          buttons identifiers (or null)
     * @param defaultBtnIdx      default button index
     * @param inputUI            must be null
     * @param customInputMachine must be null
     *
     * @return a new custom dialog
     */
    public static CommonDialog createCustomDialogFromResource(SkinAPI api, Component parent, Object message, int justification, String titleId, String iconId, String[] buttonIds, int defaultBtnIdx, IInputUI inputUI, IInputVerifier customInputMachine)
    {
        // Any non-null input UI or verifier is rejected; only the plain dialog is built.
        if ((null != inputUI) || (null != customInputMachine))
        {
            throw new IllegalArgumentException("InputUI was removed from CommonDialog");
        }
        else
        {
            return createCustomDialogFromResource(api, parent, message, justification, titleId, iconId, buttonIds, defaultBtnIdx);
        }
    }


    /**
     * Factory of custom dialog. Input UI and verifier are not supported any more and must be null
     *
     * @param api                Skin Api instance that will be used (not null)
     * @param parent             parent component on which dialog will be placed
     * @param message            message object
     * @param title              title (or null on default)
     * @param icon               icon (or null on default/none)
     * @param buttons            custom buttons (or null on default)
     * @param defaultBtnIdx      default button index
     * @param inputUI            must be null
     * @param customInputMachine must be null
     *
     * @return new custom dialog
     */
    public static CommonDialog createCustomDialog(SkinAPI api, Component parent, Object message, String title, ImageIcon icon, Object[] buttons, int defaultBtnIdx, IInputUI inputUI, IInputVerifier customInputMachine)
    {
        return createCustomDialog(api, parent, message, JUSTIFICATION_DEFAULT, title, icon, buttons, defaultBtnIdx, inputUI, customInputMachine);
    }

    /**
     * Factory of custom dialog. Input UI and verifier are not supported any more and must be null
     *
     * @param api                Skin Api instance that will be used (not null)
     * @param parent             parent component on which dialog will be placed
     * @param message            message object
     * @param justification      text justification
     * @param title              title (or null on default)
     * @param icon               icon (or null on default/none)
     * @param buttons            custom buttons (or null on default)
     * @param defaultBtnIdx      default button index
     * @param inputUI            must be null
     * @param customInputMachine must be null
     *
     * @return new custom dialog
     */
    public static CommonDialog createCustomDialog(SkinAPI api, Component parent, Object message, int justification, String title, ImageIcon icon, Object[] buttons, int defaultBtnIdx, IInputUI inputUI, IInputVerifier customInputMachine)
    {
        if ((null != inputUI) || (null != customInputMachine))
        {
            throw new IllegalArgumentException("InputUI was removed from CommonDialog");
        }
        else
        {
            return createCustomDialog(api, parent, message, justification, title, icon, buttons, defaultBtnIdx);
        }
    }

    /**
     * Static helper method for easy creating of a custom dialog
     *
     * @param api           Skin Api instance that will be used (not null)
     * @param parent        parent component on which dialog will be placed (or null)
     * @param message       message object
     * @param title         identifier for title (or null)
     * @param icon          icon  (or null)
     * @param buttons       buttons identifiers (or null)
     * @param defaultBtnIdx default button index
     *
     * @return a new custom dialog
     */
    public static CommonDialog createCustomDialog(SkinAPI api, Component parent, Object message, String title, ImageIcon icon, Object[] buttons, int defaultBtnIdx)
    {
        return createCustomDialog(api, parent, message, JUSTIFICATION_DEFAULT, title, icon, buttons, defaultBtnIdx);
    }


    /**
     * Static helper method for easy creating of a custom dialog
     *
     * @param api           Skin Api instance that will be used (not null)
     * @param parent        parent component on which dialog will be placed (or null)
     * @param message       message object
     * @param justification text justification
     * @param title         identifier for title (or null)
     * @param icon          icon  (or null)
     * @param buttons       buttons identifiers (or null)
     * @param defaultBtnIdx default button index
     *
     * @return a new custom dialog
     */
    public static CommonDialog createCustomDialog(SkinAPI api, Component parent, Object message, int justification, String title, ImageIcon icon, Object[] buttons, int defaultBtnIdx)
    {
        // With no title, the parent window's title is used when that window is a JDialog or
        // JFrame. Otherwise the title stays null.
        String titleText = title;
        if (titleText == null)
        {
            Window windowForComponent = GuiUtils.getWindowForComponent(parent);
            if (windowForComponent instanceof JDialog)
            {
                titleText = ((JDialog) windowForComponent).getTitle();
            }
            else if (windowForComponent instanceof JFrame)
            {
                titleText = ((JFrame) windowForComponent).getTitle();
            }
        }

        CommonDialog dialog = new CommonDialog(api);
        dialog.setParent(parent);
        dialog.setMessage(message);
        dialog.setJustification(justification);
        dialog.setTitle(titleText);
        dialog.setIcon(icon);
        dialog.setButtons(buttons);
        dialog.setDefaultButtonIndex(defaultBtnIdx);

        return dialog;
    }


    //---------------------------------------------------- Message

    /**
     * Displays a message box with a message text and OK button.
     * Identifiers of resources for creators: "IDS_DLG_COMMON_OK".
     *
     * @param api             the skin APi that will be used
     * @param parentComponent determines the window in which the dialog is displayed (may be null)
     * @param title           the title string for dialog (may be null, in this case text will be taken from
     *                        JFrame.title, JDialog.title)
     * @param message         message object
     */
    public static void showMessageDialog(final SkinAPI api, final Component parentComponent, final String title, final Object message)
    {
        showMessageDialog(api, parentComponent, title, message, 1);
    }

    /**
     * Factory for custom message dialog (does not shows dialog). Identifiers of resources for creators:
     * "IDS_DLG_COMMON_OK".
     *
     * @param api             see showMessageDialog
     * @param parentComponent see showMessageDialog
     * @param title           see showMessageDialog
     * @param message         see showMessageDialog
     *
     * @return a new CommonDialog that can be custimized
     */
    public static CommonDialog createMessageDialog(final SkinAPI api, final Component parentComponent, final String title, final Object message)
    {
        CommonDialog dialog = createCustomDialogFromResource(api, parentComponent, message, title, "Common.Information",
                new String[]{"IDS_DLG_COMMON_OK"}, 0);
        dialog.buttonMode = MODE_OK;

        return dialog;
    }

    /**
     * Displays a message box with a message text and OK button. Identifiers of resources for creators:
     * "IDS_DLG_COMMON_OK".
     *
     * @param api             the skin APi that will be used
     * @param parentComponent determines the window in which the dialog is displayed (may be null)
     * @param title           the title string for dialog (may be null, in this case text will be taken from
     *                        JFrame.title, JDialog.title)
     * @param message         message object
     * @param flags           show flags
     */
    public static void showMessageDialog(final SkinAPI api, final Component parentComponent, final String title, final Object message, final int flags)
    {
        CommonDialog dialog = createMessageDialog(api, parentComponent, title, message);

        dialog.show(flags);
    }


    //---------------------------------------------------- OK/CANCEL

    /**
     * Displays an OK/CANCEL message. Identifiers of resources for creators: "IDS_DLG_COMMON_OK",
     * "IDS_DLG_COMMON_CANCEL".
     *
     * @param api             the skin APi that will be used
     * @param parentComponent referent component on which dialog will be placed
     * @param title           dialog title (can be null)
     * @param info            message text
     *
     * @return if OK selected, then TRUE, else false
     */
    public static boolean showOkCancelDialog(SkinAPI api, Component parentComponent, String title, Object info)
    {
        return showOkCancelDialog(api, parentComponent, title, info, 1);
    }


    /**
     * Creates a message dialog with OK/CANCEL buttons
     *
     * @param api             the skin APi that will be used
     * @param parentComponent referent component on which dialog will be placed
     * @param title           dialog title (can be null)
     * @param info            message text
     *
     * @return a new CommonDialog that can be custimized
     */
    public static CommonDialog createOkCancelDialog(SkinAPI api, Component parentComponent, String title, Object info)
    {
        // Default index 1 makes CANCEL the default button.
        CommonDialog dialog =
                createCustomDialogFromResource(api, parentComponent, info, title, "Common.Information",
                        new String[]{"IDS_DLG_COMMON_OK", "IDS_DLG_COMMON_CANCEL"}, 1);
        dialog.buttonMode = MODE_OK_CANCEL;

        return dialog;
    }

    /**
     * Displays an OK/CANCEL message. Identifiers of resources for creators: "IDS_DLG_COMMON_OK",
     * "IDS_DLG_COMMON_CANCEL".
     *
     * @param api             the skin APi that will be used
     * @param parentComponent referent component on which dialog will be placed
     * @param title           dialog title (can be null)
     * @param info            message text
     * @param flags           show flags
     *
     * @return if OK selected, then TRUE, else false
     */
    public static boolean showOkCancelDialog(SkinAPI api, Component parentComponent, String title, Object info, final int flags)
    {
        CommonDialog dialog = createOkCancelDialog(api, parentComponent, title, info);

        dialog.show(flags);

        // True only for the OK button. Closing the dialog maps to CANCEL and returns false.
        return OK == dialog.getResult();
    }

    //---------------------------------------------------- ERROR

    /**
     * Displays an error message. Identifiers of resources for creators: "IDS_DLG_COMMON_OK".
     *
     * @param api             the skin APi that will be used
     * @param parentComponent parent component on which dialog will be placed
     * @param title           dialog title
     * @param message         error message
     */
    public static void showErrorDialog(final SkinAPI api, final Component parentComponent, final String title, final Object message)
    {
        showErrorDialog(api, parentComponent, title, message, 1);
    }

    /**
     * Factory for custom error dialog (does not shows dialog). Identifiers of resources for creators:
     * "IDS_DLG_COMMON_OK".
     *
     * @param api             see showErrorDialog
     * @param parentComponent see showErrorDialog
     * @param title           see showErrorDialog
     * @param message         see showErrorDialog
     *
     * @return a new CommonDialog that can be custimized
     */
    public static CommonDialog createErrorDialog(final SkinAPI api, final Component parentComponent, final String title, final Object message)
    {
        CommonDialog dialog = createCustomDialogFromResource(api, parentComponent, message, title, "Common.Error", new String[]{"IDS_DLG_COMMON_OK"}, 0);
        dialog.buttonMode = MODE_OK;

        return dialog;
    }

    /**
     * Displays an error message. Identifiers of resources for creators: "IDS_DLG_COMMON_OK".
     *
     * @param api             the skin APi that will be used
     * @param parentComponent parent component on which dialog will be placed
     * @param title           dialog title
     * @param message         error message
     * @param flags           show flags
     */
    public static void showErrorDialog(final SkinAPI api, final Component parentComponent, final String title, final Object message, final int flags)
    {
        createErrorDialog(api, parentComponent, title, message).show(flags);
    }


    //---------------------------------------------------- WARNING

    /**
     * Displays a warning message. Identifiers of resources for creators: "IDS_DLG_COMMON_OK".
     *
     * @param api             the skin APi that will be used
     * @param parentComponent referent component on which dialog will be placed
     * @param title           dialog title
     * @param message         warning message
     */
    public static void showWarningDialog(final SkinAPI api, final Component parentComponent, final String title, final Object message)
    {
        showWarningDialog(api, parentComponent, title, message, 1);
    }

    /**
     * Factory for warning dialog (does not shows dialog). Identifiers of resources for creators:
     * "IDS_DLG_COMMON_OK".
     *
     * @param api             see showWarningDialog
     * @param parentComponent see showWarningDialog
     * @param title           see showWarningDialog
     * @param message         see showWarningDialog
     *
     * @return a new CommonDialog that can be custimized
     */
    public static CommonDialog createWarningDialog(final SkinAPI api, final Component parentComponent, final String title, final Object message)
    {
        CommonDialog dialog = createCustomDialogFromResource(api, parentComponent, message, title, "Common.Warning",
                new String[]{"IDS_DLG_COMMON_OK"}, 0);
        dialog.buttonMode = MODE_OK;

        return dialog;
    }

    /**
     * Displays a warning message. Identifiers of resources for creators: "IDS_DLG_COMMON_OK".
     *
     * @param api             the skin APi that will be used
     * @param parentComponent referent component on which dialog will be placed
     * @param title           dialog title
     * @param message         warning message
     * @param flags           show flags
     */
    public static void showWarningDialog(final SkinAPI api, final Component parentComponent, final String title, final Object message, final int flags)
    {
        createWarningDialog(api, parentComponent, title, message).show(flags);
    }

    //---------------------------------------------------- YES/NO/CANCEL

    /**
     * Displays an YES or NO message. Identifiers of resources for creators: "IDS_DLG_COMMON_YES",
     * "IDS_DLG_COMMON_NO".
     *
     * @param api             the skin APi that will be used
     * @param parentComponent referent component on which dialog will be placed
     * @param title           dialog title
     * @param message         question
     *
     * @return true if YES button is selected, otherwise false
     */
    public static boolean showConfirmationDialog(SkinAPI api, Component parentComponent, String title, Object message)
    {
        return showConfirmationDialog(api, parentComponent, title, message, 1);
    }

    /**
     * Factory for custom confirmation dialog (does not shows dialog). Identifiers of resources for creators:
     * "IDS_DLG_COMMON_YES", "IDS_DLG_COMMON_NO".
     *
     * @param api             see showConfirmationDialog
     * @param parentComponent see showConfirmationDialog
     * @param title           see showConfirmationDialog
     * @param message         see showConfirmationDialog
     *
     * @return a new CommonDialog that can be custimized
     */
    public static CommonDialog createConfirmationDialog(final SkinAPI api, final Component parentComponent, final String title, final Object message)
    {
        // Default index 1 makes NO the default button.
        CommonDialog dialog = createCustomDialogFromResource(api, parentComponent, message, title, "Common.Question",
                new String[]{"IDS_DLG_COMMON_YES", "IDS_DLG_COMMON_NO"}, 1);

        dialog.buttonMode = MODE_YES_NO;

        return dialog;
    }

    /**
     * Displays an YES or NO message. Identifiers of resources for creators: "IDS_DLG_COMMON_YES",
     * "IDS_DLG_COMMON_NO".
     *
     * @param api             the skin APi that will be used
     * @param parentComponent referent component on which dialog will be placed
     * @param title           dialog title
     * @param message         question
     * @param flags           show flags
     *
     * @return true if YES button is selected, otherwise false
     */
    public static boolean showConfirmationDialog(SkinAPI api, Component parentComponent, String title, Object message, final int flags)
    {
        CommonDialog dialog = createConfirmationDialog(api, parentComponent, title, message);
        dialog.show(flags);

        // True only for YES. Closing the dialog maps to NO.
        return YES == dialog.getResult();
    }


    /**
     * Displays an YES,NO,CANCEL message dialog. Identifiers of resources for creators: "IDS_DLG_COMMON_YES",
     * "IDS_DLG_COMMON_NO", "IDS_DLG_COMMON_CANCEL".
     *
     * @param api             the skin APi that will be used
     * @param parentComponent referent component on which dialog will be placed
     * @param title           dialog title (may be null)
     * @param message         question
     *
     * @return YES, NO or CANCEL
     */
    public static int showYesNoCancelDialog(SkinAPI api, Component parentComponent, String title, Object message)
    {
        return showYesNoCancelDialog(api, parentComponent, title, message, 1);
    }


    /**
     * Creates an YES,NO,CANCEL message dialog (does not shows dialog). Identifiers of resources for creators:
     * "IDS_DLG_COMMON_YES", "IDS_DLG_COMMON_NO", "IDS_DLG_COMMON_CANCEL".
     *
     * @param api             the skin APi that will be used
     * @param parentComponent referent component on which dialog will be placed
     * @param title           dialog title (may be null)
     * @param message         question
     *
     * @return a new CommonDialog that can be custimized
     */
    public static CommonDialog createYesNoCancelDialog(SkinAPI api, Component parentComponent, String title, Object message)
    {
        // Default index 2 makes CANCEL the default button.
        CommonDialog dialog = createCustomDialogFromResource(api, parentComponent, message, title, "Common.Question",
                new String[]{"IDS_DLG_COMMON_YES", "IDS_DLG_COMMON_NO", "IDS_DLG_COMMON_CANCEL"}, 2);
        dialog.buttonMode = MODE_YES_NO_CANCEL;

        return dialog;
    }

    /**
     * Displays an YES,NO,CANCEL message dialog. Identifiers of resources for creators: "IDS_DLG_COMMON_YES",
     * "IDS_DLG_COMMON_NO", "IDS_DLG_COMMON_CANCEL".
     *
     * @param api             the skin APi that will be used
     * @param parentComponent referent component on which dialog will be placed
     * @param title           dialog title (may be null)
     * @param message         question
     * @param flags           show flags
     *
     * @return YES, NO or CANCEL
     */
    public static int showYesNoCancelDialog(SkinAPI api, Component parentComponent, String title, Object message, final int flags)
    {
        CommonDialog dialog = createYesNoCancelDialog(api, parentComponent, title, message);
        dialog.show(flags);

        return dialog.getResult();
    }


    /**
     * Displays a RETRY,SKIP,CANCEL message dialog. Identifiers of resources for creators: "IDS_DLG_COMMON_RETRY",
     * "IDS_DLG_COMMON_SKIP", "IDS_DLG_COMMON_CANCEL".
     *
     * @param api             the skin APi that will be used
     * @param parentComponent referent component on which dialog will be placed
     * @param title           dialog title
     * @param message         question
     *
     * @return RETRY, SKIP or CANCEL
     */
    public static int showRetrySkipCancelDialog(SkinAPI api, Component parentComponent, String title, Object message)
    {
        return showRetrySkipCancelDialog(api, parentComponent, title, message, 1);
    }


    public static CommonDialog createRetrySkipCancelDialog(SkinAPI api, Component parentComponent, String title, Object message)
    {
        // Default index 0 makes RETRY the default button.
        CommonDialog dialog = createCustomDialogFromResource(api, parentComponent, message, title, "Common.Error",
                new String[]{"IDS_DLG_COMMON_RETRY", "IDS_DLG_COMMON_SKIP", "IDS_DLG_COMMON_CANCEL"}, 0);

        dialog.buttonMode = MODE_RETRY_SKIP_CANCEL;

        return dialog;
    }

    /**
     * Displays a RETRY,SKIP,CANCEL message dialog. Identifiers of resources for creators: "IDS_DLG_COMMON_RETRY",
     * "IDS_DLG_COMMON_SKIP", "IDS_DLG_COMMON_CANCEL".
     *
     * @param api             the skin APi that will be used
     * @param parentComponent referent component on which dialog will be placed
     * @param title           dialog title
     * @param message         question
     * @param flags           show flags
     *
     * @return RETRY, SKIP or CANCEL
     */
    public static int showRetrySkipCancelDialog(SkinAPI api, Component parentComponent, String title, Object message, final int flags)
    {
        CommonDialog dialog = createRetrySkipCancelDialog(api, parentComponent, title, message);
        dialog.show(flags);


        return dialog.getResult();
    }


//---------------------------------------------------- File operation dialogs

    /**
     * Creates a specific dialog that is showed on failed renaming of file/folder
     *
     * @param skinApi  skin api that will be used
     * @param parent   parent component
     * @param title    dialog title
     * @param fileName name of file
     *
     * @return new CommonDialog instance
     */
    public static CommonDialog createErrorCannotRenameDialog(SkinAPI skinApi, Component parent, String title, Object fileName)
    {
        CommonDialog dialog = createCustomDialogFromResource(skinApi, parent, null, title, "Common.Error", new String[]{"IDS_DLG_COMMON_OK"}, 0);
        dialog.buttonMode = MODE_OK;


        // The dialog is built with a null message and given its text here, before any show. A null
        // fileName throws NullPointerException.
        String coreText = '"' + dialog.limitToWidth(fileName.toString()) + '"';

        dialog.setMessage(MessageFormat.format(CommonResourceLoader.getString(skinApi, "IDS_FCP_UNABLE_TO_RENAME"),
                coreText));
        return dialog;
    }

    public static CommonDialog createErrorCannotDeleteFileDialog(SkinAPI skinApi, Component parent, String title, Object[] fileNames)
    {
        CommonDialog dialog = createCustomDialogFromResource(skinApi, parent, null, title, "Common.Error", new String[]{"IDS_DLG_COMMON_OK"}, 0);
        dialog.buttonMode = MODE_OK;

        String coreText;
        // An empty array also takes the plural text; a null array throws.
        if (fileNames.length == 1)
        {
            coreText = '"' + dialog.limitToWidth(fileNames[0].toString()) + '"';
        }
        else
        {
            coreText = CommonResourceLoader.getString(skinApi, "IDS_FCP_SOME_FILES");
        }

        dialog.setMessage(MessageFormat.format(CommonResourceLoader.getString(skinApi, "IDS_FCP_UNABLE_TO_DELETE"),
                coreText));
        return dialog;
    }

    public static final CommonDialog createConfirmDeleteDialog(SkinAPI skinApi, Component parent, String title, Object[] fileNames)
    {
        CommonDialog prompt = createCustomDialogFromResource(skinApi, parent, null, title, "Common.Question",
                new String[]{"IDS_DLG_COMMON_YES", "IDS_DLG_COMMON_NO"}, 1);
        prompt.buttonMode = MODE_YES_NO;

        String coreText;
        if (fileNames.length == 1)
        {
            coreText = '"' + prompt.limitToWidth(fileNames[0].toString()) + '"';
        }
        else
        {
            coreText = CommonResourceLoader.getString(skinApi, "IDS_FCP_SELECTED_FILES");
        }

        prompt.setMessage(MessageFormat.format(CommonResourceLoader.getString(skinApi, "IDS_FCP_CONFIRM_DELETION"),
                coreText));
        return prompt;
    }

    public static final CommonDialog createErrorFormattedDialog(SkinAPI skinApi, Component parent, String title, String errorMessage, Object[] params)
    {
        return createErrorDialog(skinApi, parent, title, MessageFormat.format(CommonResourceLoader.getString(skinApi, errorMessage), params));
    }

    private String limitToWidth(String s)
    {
        InstanceLabel measureLabel = createMeasureLabel();

        FontMetrics metrics = measureLabel.getFontMetrics(measureLabel.getFont());

        // Two quote widths are reserved because every caller wraps the shortened name in double
        // quotes.
        s = StringUtils.ensureLimitedWidth(s, metrics, getMaxMessageWidth() - 2 * metrics.stringWidth("\""));
        return s;
    }

    private InstanceLabel createMeasureLabel()
    {
        return skinApi.getUtility().
                createTemplateLabel("Service.Font.Standard");
    }

    private int getMaxMessageWidth()
    {
        // Half the screen width less 60, less the icon width plus 30 when an icon is set. A
        // 1280-pixel screen with a 32-pixel icon gives 640 - 60 - 62 = 518.
        int maxMessageWidth = Toolkit.getDefaultToolkit().getScreenSize().width / 2;
        maxMessageWidth -= 60;
        if (getIcon() != null)
        {
            maxMessageWidth -= (getIcon().getIconWidth() + 30);
        }
        return maxMessageWidth;
    }




    //-----------------------------------------------------------------------------------

    private static final int MODE_DEFAULT = 0;
    private static final int MODE_OK_CANCEL = 1;
    private static final int MODE_YES_NO = 2;
    private static final int MODE_YES_NO_CANCEL = 3;
    private static final int MODE_OK = 4;
    private static final int MODE_RETRY_SKIP_CANCEL = 5;

    private int buttonMode = MODE_DEFAULT;

    /**
     * Turns a raw result (caption index, or NONE when the dialog is closed without a button) into
     * a public code. In the mode-specific branches every value that is not an exact index match
     * falls to the last choice. NONE therefore maps to NO, CANCEL or OK, and in MODE_OK every raw
     * value, NONE included, gives OK. MODE_DEFAULT returns the raw index unchanged.
     */
    private int mapResult(int raw)
    {
        switch (buttonMode)
        {
            case MODE_OK_CANCEL:
                return raw == 0 ? OK : CANCEL;
            case MODE_YES_NO:
                return raw == 0 ? YES : NO;
            case MODE_YES_NO_CANCEL:
                switch (raw)
                {
                    case 0:
                        return YES;
                    case 1:
                        return NO;
                    default:
                        return CANCEL;
                }
            case MODE_OK:
                return OK;
            case MODE_RETRY_SKIP_CANCEL:
                switch (raw)
                {
                    case 0:
                        return RETRY;
                    case 1:
                        return SKIP;
                    default:
                        return CANCEL;
                }
            default:
                return raw;
        }
    }

    /**
     * The dialog is owned by the parent's window when that window is a JDialog or JFrame.
     * Otherwise it has no owner.
     */
    private SkinDialog createDialog(String title, Component parent)
    {
        Window window = GuiUtils.getWindowForComponent(parent);

        SkinDialog dialog;

        try
        {
            if (window instanceof JDialog)
            {
                dialog = new SkinDialog(skinApi.getSkin(), null,
                        (JDialog) window, DIALOG_RESOURCE_ID, null, false, null);
            }
            else if (window instanceof JFrame)
            {
                dialog = new SkinDialog(skinApi.getSkin(), null,
                        (JFrame) window, DIALOG_RESOURCE_ID, false, null);
            }
            else
            {
                dialog = new SkinDialog(skinApi.getSkin(), null,
                        null, DIALOG_RESOURCE_ID, false, null);
            }
        }
        catch (SkinException e)
        {
            // Skin loading failures surface as an unchecked IllegalStateException that keeps the
            // cause.
            throw new IllegalStateException(e);
        }

        dialog.setTitle(title);

        return dialog;
    }


//-----------------------------------------------------------------------------------

    private class ResultButtonListener implements ActionListener
    {
        private final int resultCode;


        /**
         * Constructs a button listener that will close the dialog with a specified result
         *
         * @param resultCode index of the pressed button, stored as raw dialog result
         */
        public ResultButtonListener(int resultCode)
        {
            this.resultCode = resultCode;
        }


        public void actionPerformed(ActionEvent actionEvent)
        {
            // Passes the caption index as the raw result. getResult maps it according to
            // buttonMode.
            hide(resultCode);
        }
    }

}
