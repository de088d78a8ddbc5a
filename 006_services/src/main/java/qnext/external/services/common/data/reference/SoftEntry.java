/*
 * Soft reference that can be pinned: setStrongRef(true) copies the current referent into value,
 * keeping it reachable until a call with false clears it; a referent that is already cleared pins
 * nothing.
 */
package qnext.external.services.common.data.reference;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

public class SoftEntry extends SoftReference 
{
   protected Object value;

   public SoftEntry(Object value)
   { super(value);
   }

   public SoftEntry(Object value,ReferenceQueue rq)
   { super(value,rq);
   }

   public void setStrongRef(boolean hasStrongRef)
   { if (true == hasStrongRef)
        value = get();
     else
        value = null;
   }
}
