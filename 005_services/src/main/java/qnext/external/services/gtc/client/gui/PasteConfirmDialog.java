package qnext.external.services.gtc.client.gui;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.common.CommonDialog;

import java.awt.Component;

import qnext.external.services.gtc.GtcLog;

/**
 * Confirm a paste or a paste special with multiple lines
 */
final class PasteConfirmDialog
{
   /** A link to the dialog's resources */
   private final ChatUi resources;

   /** Parent dialog */
   private final Component parent;

   /** Cached choice */
   private Boolean rememberedAnswer = null;

   /**
    * The constructor
    * 
    * @param gm
    *           The gui resources
    * @param parent
    *           The parent component
    */
   public PasteConfirmDialog(ChatUi gm, Component parent)
   {
      resources = gm;
      this.parent = parent;
      // The fields are assigned before the null check, but the exception still keeps a half-built
      // instance from being returned.
      if (null == parent)
         throw new NullPointerException("dialogs' parent");
   }

   /**
    * Create the dialog
    * 
    * @param args
    *           Some arguments
    * @return The dialog.
    */
   private final CommonDialog createDialog(Object[] args)
   {
      String title = resources.getString("IDS_GTC_CLNT_TITLE_DIALOGS", null);
      String msg = resources.getString("IDS_GTC_CLNT_LABEL_MULTILINE_PASTE", args);
      String checkmessage = resources.getString("IDS_GTC_CLNT_CHECKBOX_MULTILINE_PASTE", null);
      CommonDialog dialog = CommonDialog.createConfirmationDialog(resources.getClientApi().skin, parent, title, msg);
      dialog.setNotShowAgainMessage(checkmessage);
      return dialog;
   }

   /**
    * Confirm a paste or a paste special.
    * 
    * @param args
    *           Some arguments For the format string.
    * @return True if the user wants to paste.
    */
   public boolean confirm(Object[] args)
   {
      GtcLog.checkEventThread();
      boolean wantsPaste;
      // Once the user ticks "do not show again", the answer given at that time is reused for every
      // later call without showing the dialog again.
      if (null == rememberedAnswer)
      {
         CommonDialog dialog = createDialog(args);
         dialog.show(0);
         // A result of -2 is taken as confirmation; any other result, such as closing the dialog,
         // counts as no paste.
         wantsPaste = dialog.getResult() == -2; // confirmed
         boolean dialogCloseMode = dialog.isNotShowAgain();
         if (dialogCloseMode)
            rememberedAnswer = wantsPaste;
      }
      else
         wantsPaste = rememberedAnswer;

      GtcLog.log(GtcLog.CATEGORY_CLIPBOARD, "Confirm: " + wantsPaste + "; actionDefault: " + rememberedAnswer);
      return wantsPaste;
   }

   /**
    * Hide all open dialogs
    */
   public void hide()
   {
      AbstractShowable.hideAll(parent);
   }
}
