package com.zalrelix.skin;

import com.zalrelix.audio.SoundEffects;

/**
 * System-level action processor.
 */
public class SkinSystemAction
{
	SkinAction action = null;

  /**
   * SkinSystemAction constructor.
   *
   * @param action the parental SkinAction object
   */
	public SkinSystemAction(SkinAction action)
	{
		this.action = action;
	}

  /**
   * Plays a sound resource.
   *
   * @param query the instance query
   * @param parts the parts of the command
   * @param partCount the number of parts in the command
   */
	private void playSound(InstanceQuery query, String[] parts, int partCount)
	{
		// The return value is not used.
		this.action.getFrame();

		if (partCount > 2)
		{
			if (parts[2].equals("play") == true)
			{
				if (partCount > 3)
					SoundEffects.play(parts[3]);
			}
		}
	}

  /**
   * Handles system commands
   *
   * @param query the instance query
   * @param parts the parts of the command
   * @param partCount the number of parts in the command
   */
	protected void handleCommand(InstanceQuery query, String[] parts, int partCount)
	{
		SkinFrame frame = this.action.getFrame();

		if (partCount > 1)
		{
			// "controlpane" needs the frame to be a SkinControlPanel and a third part naming the
			// request. It is not part of the else-if chain, but no branch below matches it either.
			if ((parts[1].equals("controlpane") == true) && (frame instanceof SkinControlPanel) == true)
			{
				if (partCount > 2)
					((SkinControlPanel)frame).activateRequest(parts[2]);
			}

			if (parts[1].equals("exit") == true)
			{
				frame.getSkin().getBridge().applicationClose();
			}
			else if (parts[1].equals("restart") == true)
			{
				frame.getSkin().getBridge().applicationRestart();
			}
			else if (parts[1].equals("browser") == true)
			{
				// Browser and resource requests get the whole command and decide on its parts
				// themselves.
				frame.getSkin().getBridge().applicationBrowser(parts, partCount);
			}
			else if (parts[1].equals("resource") == true)
			{
				frame.getSkin().getBridge().applicationResource(parts, partCount);
			}
			else if (parts[1].equals("audio") == true)
			{
				this.playSound(query, parts, partCount);
			}
		}
	}
}
