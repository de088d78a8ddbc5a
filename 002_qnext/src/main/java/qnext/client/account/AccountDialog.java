package qnext.client.account;

import com.zalrelix.skin.Wizard;
import com.zalrelix.utility.Toolbox;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JFrame;

import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.UserAccount;
import qnext.protocol.SearchCriteria;
import qnext.protocol.UserRecord;

	/**
	 * This class provides the GUI functions necessary for handling
	 * user account creation and editing.  A seperate thread is used to perform communications
	 * with the server.  The dialog presents the necessary fields and handles only user input
	 * validation.
	 */
	public final class AccountDialog extends Wizard {

		/**
		 * These limits apply to the username, the password and the confirmation. MAX_NAME_LENGTH
		 * is the upper limit for the username.
		 */
		private static final int MIN_PASSWORD_LENGTH = 6 ;
		private static final int MAX_PASSWORD_LENGTH = 32 ;
		private static final int MIN_USERNAME_LENGTH = 3 ;
		private static final int MAX_NAME_LENGTH = 32 ;
		
		/**
		 * Sentinel index for the confirmation value, which is kept outside the fields array.
		 */
		protected static final int CONFIRM_FIELD = -1 ;

		private QNextServer app ;
		private LogonCallback listener = null ;
		/**
		 * Eighteen slots, indexed 0 to 17 as filled by loadExistingAccount. Every slot starts as
		 * "" so the length checks never see null.
		 */
		private String[] fields = new String[18] ;
		private String confirmField = "" ;
		private boolean editMode ;
		private boolean busy = false ;
		
		UserAccount account = null ;
		
		/**
		 * Constructor
		 */
		public AccountDialog(QNextServer app, JFrame frame, boolean editMode) {
			super(app.skin, frame, app.skin.findStringTableEntry(
					editMode ? "edit.account" : "create.account"),
					new Dimension(
							app.skin.findIntegerTableEntry("PS.CREATE_ACCOUNT.width", 390),
							app.skin.findIntegerTableEntry("PS.CREATE_ACCOUNT.height", 408))) ;
			
			this.app = app ;
			this.editMode = editMode ;
			for (int ctr = 0 ; ctr < fields.length ; ctr++) fields[ctr] = "" ;
			
			if (editMode)
				loadExistingAccount() ;
		}

		/**
		 * Constructor
		 */
		public AccountDialog(QNextServer app, JFrame frame, LogonCallback listener) {
			this(app, frame, false) ;
			this.listener = listener ;
		}

		/**
		 * Show the dialog page
		 */
		public void show() {
			new CreateAccountPane(this, app).initialize() ;
			super.show() ;
		}

		/**
		 * Return a field
		 */
		protected String getField(int fieldID) {
			// Any id other than CONFIRM_FIELD must lie between 0 and 17, or the array index
			// throws.
			return (fieldID == CONFIRM_FIELD) ? confirmField : fields[fieldID] ;
		}
		
		/**
		 * Set a field
		 */
		protected void setField(int fieldID, String value) {
			if (fieldID == CONFIRM_FIELD)
				confirmField = value ;
			else
				fields[fieldID] = value ;
		}
		
		/**
		 * Perform input validation
		 */
		protected boolean validateInput() {
			String error = findInputError() ;
			if (error != null) setError(error);
			return (error == null) ;
		}
		
		/**
		 * Lookup a local string and return an error (null if none)
		 */
		private String findInputError() {
			
			String username = getField(0) ;
			String password = getField(1) ;
			String confirmation = getField(CONFIRM_FIELD) ;
			
			// Checks run in order and only the first error is reported. For example, "ab" fails
			// the 3 to 32 length rule before the character checks run.
			if (username.length() < MIN_USERNAME_LENGTH || username.length() > MAX_NAME_LENGTH)
				return Toolbox.replaceAll(Toolbox.replaceAll(
										app.skin.findStringTableEntry("create.Username_length"),
										"%1", Integer.toString(MIN_USERNAME_LENGTH)),
										"%2", Integer.toString(MAX_NAME_LENGTH)) ;

			if (username.indexOf('\'') >= 0 || username.indexOf('\"') >= 0 || username.indexOf('%') >= 0)
				return app.skin.findStringTableEntry("create.Username_contains") ;
			
			if (password.length() < MIN_PASSWORD_LENGTH || password.length() > MAX_PASSWORD_LENGTH)
				return Toolbox.replaceAll(Toolbox.replaceAll(
										app.skin.findStringTableEntry("create.Password_length"),
										"%1", Integer.toString(MIN_PASSWORD_LENGTH)),
										"%2", Integer.toString(MAX_PASSWORD_LENGTH)) ;

			if (password.indexOf('\'') >= 0 || password.indexOf('\"') >= 0 || password.indexOf(' ') >= 0)
				return app.skin.findStringTableEntry("create.Password_contains") ;
			
			if (confirmation.length() < MIN_PASSWORD_LENGTH || confirmation.length() > MAX_PASSWORD_LENGTH)
				return Toolbox.replaceAll(Toolbox.replaceAll(
										app.skin.findStringTableEntry("create.Confirm_length"),
										"%1", Integer.toString(MIN_PASSWORD_LENGTH)),
										"%2", Integer.toString(MAX_PASSWORD_LENGTH)) ;

			if (confirmation.indexOf('\'') >= 0 || confirmation.indexOf('\"') >= 0 || confirmation.indexOf(' ') >= 0)
				return app.skin.findStringTableEntry("create.Confirm_contains") ;
			
			if (!password.equals(confirmation))
				return app.skin.findStringTableEntry("create.Password_and_Confirmation") ;
			
			// This check is reached only when the password and confirmation already match.
			if (username.equals(password))
				return app.skin.findStringTableEntry("create.Password_must_differ") ;
			
			return null ;
		}
		
		/**
		 * Truncate a string
		 */
		protected String truncate(String s, int newMax) {
			if (s.length() <= newMax) return s ;
			return s.substring(0, newMax) ;
		}
		
		/**
		 * Attempt to submit the form
		 */
		protected void submitForm() {
			// Guards against a double submit. The worker clears busy in its finally block.
			if (busy) return ;
			busy = true ;
			
			setControlStates(false, false, false, false) ;
			new AccountWorker(this).start() ;
		}
		
		/**
		 * Login, update the account fields and logout again
		 */
		private boolean createOrUpdateAccount(UserAccount account, String password) {

			// Creating or updating an account needs a short session: log in, send the fields, then
			// log out.
			QNextServerLayer.ServerResponse response = app.redirectLayer.accountLogin(account.getUid(), password, app.getProxyMode(), new ArrayList(), app.getSettings().getPort()) ;
			
			// Pull apart the response
			QNextServerLayer.LoginResponse lr = (QNextServerLayer.LoginResponse) response.getServerData();
			boolean func = (response.getErrorCode() == 1) ;
			if (func) {
				// Success also requires positive session ids, since an error code of 1 alone is
				// not enough.
				func = (lr.sessionID > 0 && lr.privateID > 0) ;
			}
			if (!func) {
				setError(response.getErrorString()) ;
				show() ;
			}
			
			// Perform the update
			if (func) {

				// Send the update
				response = app.redirectLayer.accountUpdate(account.getUid(), lr.sessionID, lr.privateID, fields) ;

				// Check results
				if (response.getErrorCode() == 1) {
					func = ((Boolean) response.getServerData()).booleanValue() ;
				}
				else {
					func = false ;
					setError(response.getErrorString()) ;
					show() ;
				}
			
				// Notify upstream that we are logged out
				app.redirectLayer.accountLogout(account.getUid(), lr.sessionID, lr.privateID) ;
			}

			return func ;
		}
		
		/**
		 * Load a user account from the server
		 */
		private void loadExistingAccount() {

			// Sanity check
			if (!editMode) return ;
			if (!app.getUserAccounts().hasSelection()) return ;
			UserAccount account = app.getUserAccounts().getSelectedSession() ;

			// Attempt to lookup my information
			SearchCriteria[] criteria = new SearchCriteria[1] ;
			// The search is by uid, and the lookup is used only when exactly one record comes
			// back.
			criteria[0] = new SearchCriteria(Integer.toString(account.getUid()),
							1,
							1,
							1) ;
			
			UserRecord[] userRecords = null ;
			QNextServerLayer.ServerResponse response = app.redirectLayer.userSearch(criteria) ;
			if (response.getErrorCode() == 1)
				userRecords = (UserRecord[]) response.getServerData() ;

			if (userRecords == null) return ;
			if (userRecords.length != 1) return ;

			// Update my fields
			setField(0, userRecords[0].getUsername()) ;
			// The password is taken from the local account, not from the server record.
			setField(1, account.getPassword()) ;
			setField(CONFIRM_FIELD, account.getPassword()) ;
			setField(2, userRecords[0].getFirstName()) ;
			setField(3, userRecords[0].getLastName()) ;
			setField(4, userRecords[0].getMiddleName()) ;
			setField(5, userRecords[0].getEmail()) ;
			setField(6, userRecords[0].getGender()) ;
			setField(7, userRecords[0].getBirthdate()) ;
			setField(8, userRecords[0].getCountry()) ;
			setField(9, userRecords[0].getCity()) ;
			setField(10, userRecords[0].getState()) ;
			setField(11, userRecords[0].getAddress()) ;
			setField(12, userRecords[0].getCode()) ;
			setField(13, userRecords[0].getHomePhone()) ;
			setField(14, userRecords[0].getBusinessPhone()) ;
			setField(15, userRecords[0].getFax()) ;
			setField(16, userRecords[0].getCellPhone()) ;
			setField(17, userRecords[0].getShareEmail()) ;
		}
		
		/**
		 * Worker thread for handling communications with the server
		 */
		private class AccountWorker extends Thread {
			
			private AccountDialog dialog ;

			private AccountWorker(AccountDialog dialog) {
				setName("Account creation worker thread") ;
				this.dialog = dialog ;
			}
			
			public void run() {
				
				try {

					// Lookup local form field data
					String username = getField(0) ;
					String password = getField(1) ;

					// Check the update/registration
					if (editMode) {
						
						UserAccount account = app.getUserAccounts().getSelectedSession() ;
						dialog.setStatus(app.skin.findStringTableEntry("create.Updating_account_user")) ;
						QNextServerLayer.ServerResponse response =  app.redirectLayer.accountUpdate(account.getUid(), account.getLastStatus(), account.getPriority(), fields) ;
						
						boolean status = false ;
						if (response.getErrorCode() == 1)
							status = ((Boolean) response.getServerData()).booleanValue() ;
						
						// Synchronize the account record
						setStatus(app.skin.findStringTableEntry("create.Synchronizing")) ;
						if (status) loadExistingAccount() ;

						// Check the status
						if (!status) {
							setError(response.getErrorString()) ;	
							show() ;
						}
						else {
							
							// Lookup the user account for freshness test
							account.lookupUserDetails(true) ;

							// If the name changed the update the tree
							boolean didChange = !account.getName().equals(fields[0]) ;
							if (didChange) {

							    // Set the name to the new version
								account.setName(fields[0]) ;								
								
								// Disconnect and reconnect the presence tree
								ClientTreeNode contactsNode = app.getUserAccounts().getSelectedSession().getPeers().getFriendsNode() ;
								contactsNode.presence.refreshNodes(true, true) ;
								
								app.reconnectNode(contactsNode) ;

								// Update the peer instance to the new name
								int peerID = account.getUid() ;
								ClientTreeNode peer = account.getPeers().findNodeByType(peerID) ;
								if (peer != null) {
									peer.setName(account.getName()) ;
									app.updateNode(peer) ;
									app.getLiveFrame().onTabsChanged() ;
									app.qnextApp.updateStatus() ;
								}
							}

							// Show the hide page
							String msg = app.skin.findStringTableEntry("create.Update") ;
							msg = Toolbox.replaceAll(msg, "%1", account.getName()) ;
							msg = Toolbox.replaceAll(msg, "%2", Integer.toString(account.getUid())) ;
							setStatus(msg) ;
							hide() ;
						}
					}

					// If this is a registration
					else {
						
						// Set when the registration succeeded
						boolean appliedUpdate = false ;

						// Remember whether a new account has to be registered
						boolean isNew = (account == null) ;

						// Attempt to register the new account
						if (account == null) {
							dialog.setStatus(app.skin.findStringTableEntry("create.Registering_account")) ;
							
							QNextServerLayer.ServerResponse response = app.redirectLayer.accountRegister(username, password) ;
	
							Integer sessionID = (Integer) response.getServerData() ;
							appliedUpdate = (response.getErrorCode() == 1) ;
							
							// The server accepted the registration
							if (appliedUpdate) {
	
								// Create a UI user account
								appliedUpdate = (sessionID.intValue() > 0) ;
								account = new UserAccount(app.getUserAccounts()) ;
								app.getUserAccounts().addSession(account) ;
								account.setName(username) ;
								account.setUid(sessionID.intValue()) ;
								
								// Set the current user if we are logging in
								// afterward (to prevent dialog from sending message again)
								if (listener != null)
									listener.selectAccount(account) ;
								
								// Write the new account information
								app.writeConfig() ;
							}
							else {
								setError(response.getErrorString()) ;
								show() ;
							}
						}
	
						// Handle login if this is a new account or
						// if this is a modified account and registration succeeded
						if (isNew == false || (isNew == true && appliedUpdate)) {
							
							// Update the user account
							setStatus(app.skin.findStringTableEntry("create.Updating_new_account")) ;
							boolean status = createOrUpdateAccount(account, password) ;
							
							if (status) {
								String msg = app.skin.findStringTableEntry("create.Account_added") ;
								msg = Toolbox.replaceAll(msg, "%1", account.getName()) ;
								msg = Toolbox.replaceAll(msg, "%2", Integer.toString(account.getUid())) ;
		
								if (listener != null)
									listener.setStatusMessage(msg, false) ;
								hide() ;
								// Cleared only on success, so the next submit starts a fresh
								// registration.
								account = null ;
							}
						}
					}
				}
				finally { busy = false ; }			
			}
			
		}

	}
