/*
 * A wizard step that collects first, middle and last name, gender and date of birth for account
 * creation. The initialize method pulls stored values from the AccountDialog's numbered slots,
 * clamps them into range and fills the skin widgets. validateAndSave reverses this, and each
 * navigation action calls it before it moves on. Back goes to CreateAccountPane, Next to
 * AddressWizardPane, and Finish submits the form. When the date is incomplete, validation shows an
 * error and stays on this pane. Dates are stored as a dotted year.month.day string, or empty when
 * no date is given.
 */
package qnext.client.account;

import com.zalrelix.skin.FrameItem;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import java.text.DecimalFormat;
import java.util.Calendar;

import qnext.client.server.QNextServer;

public class BirthDateWizardPane extends WizardPane
{
	private AccountDialog dialog;
	private QNextServer session;
	
	private InstanceTextField firstName = null;
	private InstanceTextField middleName = null;
	private InstanceTextField lastName = null;
	private InstanceComboBox genderBox = null;
	private InstanceTextField dayField = null;
	private InstanceComboBox monthBox = null;
	private InstanceTextField yearField = null;
	
	public BirthDateWizardPane(AccountDialog dialog, QNextServer session)
	{
		super(dialog);
		this.dialog = dialog;
		this.session = session;
	}

	public void initialize()
	{
		String content;

		wizard.setWizardPane("CREATE_ACCOUNT_2",this);
		wizard.setControlStates(true,true,true,true);
		
		firstName = (InstanceTextField)dialog.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("CREATE.firstname"),InstanceTextField.class);
		middleName = (InstanceTextField)dialog.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("CREATE.middlename"),InstanceTextField.class);
		lastName = (InstanceTextField)dialog.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("CREATE.lastname"),InstanceTextField.class);
		genderBox = (InstanceComboBox)dialog.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("CREATE.gender"),InstanceComboBox.class);
		dayField = (InstanceTextField)dialog.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("CREATE.day"),InstanceTextField.class);
		monthBox = (InstanceComboBox)dialog.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("CREATE.month"),InstanceComboBox.class);
		yearField = (InstanceTextField)dialog.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("CREATE.year"),InstanceTextField.class);
		
		// Load the stored values into the fields

		// First name
		content = dialog.getField(2);
		firstName.setText(content);

		// Middle name
		content = dialog.getField(4);
		middleName.setText(content);

		// Last name
		content = dialog.getField(3);
		lastName.setText(content);

		// Gender
		content = dialog.getField(6);
		// A missing or non-numeric slot leaves gender at 0, and a numeric one is clamped to 0..2,
		// so the combo index is always in range; "7" selects item 2.
		int gender = 0;
		try
		{
			gender = Integer.parseInt(content);
			gender = Math.max(gender,0);
			gender = Math.min(gender,2);
		}
		catch (Exception ex) { }
		genderBox.setFrameItemSelected(gender);

		// Date of birth
		content = dialog.getField(7);
		int year = 0;
		int month = 0;
		int day = 0;
		try
		{
			// The stored date is read at fixed offsets, so "1985.03.07" gives year 1985, month 3
			// and day 7. Any parse failure leaves the parts that follow it at 0, because the
			// exception skips the rest of the block; an empty slot therefore leaves all three at
			// 0.
			year = Integer.parseInt(content.substring(0,4));
			month = Integer.parseInt(content.substring(5,7));
			day = Integer.parseInt(content.substring(8,10));
		}
		catch (Exception ex) { }

		// A year of 0 clamps up to 1899, which acts as the "no year" marker and blanks the year
		// field. A future year clamps down to the current year. Month 0 selects the combo's first
		// item, and day 0 blanks the day field.
		year = Math.max(1899,year);
		year = Math.min(year,Calendar.getInstance().get(Calendar.YEAR));
		month = Math.max(0,month);
		month = Math.min(month,12);
		day = Math.max(0,day);
		day = Math.min(day,31);
		
		if (year == 1899)
		{
			yearField.setText("");
		}
		else
		{
			yearField.setText(Integer.toString(year));
		}
		
		monthBox.setFrameItemSelected(month);

		if (day == 0)
		{
			dayField.setText("");
		}
		else
		{
			dayField.setText(Integer.toString(day));
		}

		firstName.getBaseComponent().requestFocusInWindow();

	}

	public void activate()
	{
	}

	private boolean validateAndSave()
	{
		// First name
		dialog.setField(2,dialog.truncate(firstName.getText(),64));

		// Middle name
		dialog.setField(4,dialog.truncate(middleName.getText(),64));

		// Last name
		dialog.setField(3,dialog.truncate(lastName.getText(),64));

		// Gender
		String genderLabel = "";
		// Only a selected item with a positive value is stored, so value 0 saves an empty gender
		// string.
		if (genderBox.getSelectedItem() instanceof FrameItem)
		{
			FrameItem item = (FrameItem)genderBox.getSelectedItem();
			if (item.getValue() > 0)
			{
				genderLabel = Integer.toString(item.getValue());
			}
		}
		dialog.setField(6,genderLabel);

		// Date of birth
		int year = 0;
		int month = 0;
		int day = 0;

		try
		{
			year = Integer.parseInt(yearField.getText());
		} catch (Exception ex) { }
		if (monthBox.getSelectedItem() instanceof FrameItem)
		{
			FrameItem item = (FrameItem)monthBox.getSelectedItem();
			month = item.getValue();
		}

		try
		{
			day = Integer.parseInt(dayField.getText());
		}
		catch (Exception ex) { }

		int current = Calendar.getInstance().get(Calendar.YEAR);

		// A part that is out of range is treated as absent rather than rejected; a year of 1850
		// becomes 0 and is then judged by the all-or-nothing rule below.
		if (year < 1900 || year > current)
		{
			year = 0;
		}
		if (month < 0 || month > 12)
		{
			month = 0;
		}
		if (day < 0 || day > 31)
		{
			day = 0;
		}

		// A date is either left out entirely or given in full
		boolean invalid = (year != 0) || (month != 0) || (day != 0);
		// For example, year 1985 with month 3 and day 0 is invalid. All zeros or all nonzero pass.
		// Names and gender are already saved when this fails.
		invalid = invalid && ((year == 0) || (month == 0) || (day == 0));

		if (invalid)
		{
			dialog.setError("Invalid date of birth");
			return false;
		}

		String dayLabel = (new DecimalFormat("00")).format(day);
		String monthLabel = (new DecimalFormat("00")).format(month);
		String yearLabel = (new DecimalFormat("0000")).format(year);
		String composite = yearLabel+"."+monthLabel+"."+dayLabel;
		// A fully absent date formats as "0000.00.00" and is stored as an empty string. A full
		// date such as 1985, 3, 7 is stored as "1985.03.07", which matches the offsets initialize
		// parses.
		if (composite.equals("0000.00.00"))
		{
			composite = "";
		}
		else
		{
			composite = yearLabel+"."+monthLabel+"."+dayLabel;
		}
		dialog.setField(7,composite);	


		return true;
	}

	public void processFinish()
	{
		// Each action navigates only when validation passes, so an invalid date keeps the user on
		// this pane with the error showing.
		if (validateAndSave())
		{
			dialog.submitForm();
		}
	}
	
	public void processBack()
	{
		if (validateAndSave())
		{
			new CreateAccountPane(dialog,session).initialize();
		}
	}

	public void processNext()
	{
		if (validateAndSave())
		{
			new AddressWizardPane(dialog,session).initialize();
		}
	}
}
