/*
 * Computes a nine-bit enable mask for a skinned toolbar from the list, selection and tree context
 * plus two small option masks, and applies it through setEnabledState. In list mode everything is
 * disabled; otherwise bit 256 is always on.
 */
package qnext.external.services.file.common.gui.actions;

import qnext.external.services.common.gui.skin.SkinDecorator;
import qnext.external.services.common.gui.skin.SkinLayout;

public class ToolbarFlags extends SkinDecorator
{

	private static final int BIT_1 = 1;
	private static final int BIT_2 = 1 << 1;
	private static final int BIT_4 = 1 << 2;
	private static final int BIT_8 = 1 << 3;
	private static final int BIT_16 = 1 << 4;
	private static final int BIT_32 = 1 << 5;
	private static final int BIT_64 = 1 << 6;
	private static final int BIT_128 = 1 << 7;
   private static final int BIT_256 = 1 << 8;
   public static final int OPTION_1 = BIT_1;
   public static final int OPTION_2 = BIT_2;
	
	public ToolbarFlags(SkinLayout layout, String [] items)
	{
		super(layout, items);
	}	

   
   /**
    * Example: not in a list, a selection outside the tree, uploads on, downloads off,
    * transferFlags 3 and parameters 0 give 256|128|4|1|32|8 = 429. Only the two lowest bits of
    * transferFlags and parameters are read.
    */
   public void applyState(boolean inList, boolean inSelection, boolean inTree,
                          int transferFlags, int parameters, boolean uploads, boolean downloads)
   {
      if (true == inList)
      {
			super.setEnabledState(0);
      }
      else
      {
         int flags = BIT_256;
         if (true == inSelection)
         {
            flags |= BIT_128;
            if (false == inTree)
            {
               flags |= BIT_4;
            }
				if (true == uploads)
				{
					flags |= BIT_1;
				}
				if (true == downloads)
				{
					flags |= BIT_2;
				}
				if ((transferFlags & OPTION_1) != 0)
				{
                  flags |= BIT_32;
				}
               if ((transferFlags & OPTION_2) != 0)
               {
                  flags |= BIT_8;
               }
            }
			else
			{
				// Bit 4 is therefore on unless a selection exists inside the tree.
				flags |= BIT_4;
			}
			if ((parameters & OPTION_1) != 0)
			{
				flags |= BIT_64;
			}
			if ((parameters & OPTION_2) != 0)
			{
				flags |= BIT_16;
			}
			super.setEnabledState(flags);
      }
   }

}
