/*
 * Translates paths between two namespaces using an ordered list of (from, to) prefix pairs.
 * addPair stores a pair only if no stored pair equals it, and pairs count as equal when either
 * side matches ignoring separators. translate walks the pairs in insertion order, swapping from
 * for to when going forward and to for from when going backward, and returns the first
 * replacePrefix result or null.
 */
package qnext.external.services.file.common.data.path;

import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.lib.external.util.path.KPath;

//
// Folder translator class
//
public class PathTranslator
{
   //
   // Translation pairs
   //
   private Vector pairs;

   //
   // Constructor
   //
   public PathTranslator()
   {
      // Order matters, because translate stops at the first pair whose prefix matches.
      pairs = new Vector();
   }

   //
   // Translation pair class
   //
   protected class TranslationPair
      implements Comparable
   {
      /* package */
      KPath from;
      /* package */
      KPath to;

      public TranslationPair(KPath from, KPath to)
      {
         this.from = from;
         this.to = to;
      }

      public String toString()
      {
         if (true == DebugFlags.traceTranslation)
            return "1: " + from + "; 2: " + to;
         else
            return super.toString();
      }

      /**
       * Both from and to are compared against obj itself; from decides the order, and to breaks a
       * tie only when from compares equal.
       */
      public int compareTo(Object obj)
      {
         int n1 = from.compareTo(obj);
         int n2 = to.compareTo(obj);

         if (0 == n1)
         {
            if (0 == n2)
               return 0;
            else
               return n2;
         }
         else
         {
            return n1;
         }
      }

      public boolean equals(Object obj)
      {
         // obj must be a TranslationPair, since it is cast without a check.
         return isSamePair((TranslationPair)obj);
      }

      public boolean isSamePair(TranslationPair pair)
      {
         if (super.equals(pair) == true)
            return true;

         // A match on either side is enough, so with A to B stored, both A to C and D to B are
         // rejected; this keeps the mapping one-to-one in each direction.
         boolean b1 = from.equalIgnoreSeparator(pair.from);
         boolean b2 = to.equalIgnoreSeparator(pair.to);

         // At least one of the paths must match
         if ((b1 == true) || (b2 == true))
            return true;
         else
            return false;
      }
   }

   //
   // Add a translation pair
   //
   protected boolean addPair(TranslationPair pNew)
   {
      // Neither key exists, so add the pair:
      if (pairs.contains(pNew) == false)
      {
         if (true == DebugFlags.traceTranslation)
            DebugLog.trace(DebugFlags.debugPath, "Add pair: " + pNew);

         pairs.add(pNew);
         return true;
      }
      else
      {
         if (true == DebugFlags.traceTranslation)
            DebugLog.trace(DebugFlags.debugPath, "!!! Cannot add pair: " + pNew);

         return false;
      }
   }

   //
   // Clear the translator
   //
   public void clear()
   {
      // After clearing, translate returns null for every path until new pairs are added.
      pairs.removeAllElements();
   }

   //
   // Translate a single path
   //
   protected KPath translate(KPath kp,
                             boolean bForward)
   {
      KPath pathOut = null;

      if (true == DebugFlags.traceTranslation)
         DebugLog.debug("In: " + kp);

      // An earlier, broader prefix wins over a later, more specific one that would also match.
      for (int i = 0; i < pairs.size(); i++)
      {
         TranslationPair pair = (TranslationPair)pairs.elementAt(i);

         if (true == bForward)
         {
            pathOut = replacePrefix(kp, pair.from, pair.to);
         }
         else
         {
            pathOut = replacePrefix(kp, pair.to, pair.from);
         }

         if (null != pathOut)
            break;
      }

      if (DebugFlags.validatePaths)
      {
         if (null == pathOut)
            DebugLog.log("Cannot translate path: " + kp, DebugLog.LogLevel.ERROR, true);
      }

      if (true == DebugFlags.traceTranslation)
         DebugLog.trace(DebugFlags.debugPath, "Out: " + pathOut);

      return pathOut;
   }

   //
   // Replace the path prefix
   //
   private static final KPath replacePrefix(KPath full,
                                            KPath in,
                                            KPath replace)
   {
      if (true == DebugFlags.traceTranslation)
         DebugLog.debug("full: " + full + "; in: " + in + "; replace: " + replace);

      // An exact match maps straight to a clone, so callers never share the stored pair's path
      // object.
      if (full.equalIgnoreSeparator(in) == true)
      {
         // Objects in the
         // same folder
         return (KPath)(replace.clone());
      }
      else if (full.isInPath(in) == true)
      {
         // Now get the full path
         // needing translation:
         String needTranslation = full.getFullName();
         // For example, full "A/B/C" with in "A/B" leaves the suffix "/C", which addChild then
         // appends under a clone of replace.
         String needReplacement = in.getFullName();

         // Create a new one:
         KPath inPlace = (KPath)(replace.clone());

         // Now trim the prefix:
         String nameInPlace = needTranslation.substring(needReplacement.length(),
                                                        needTranslation.length());

         // Add the truncated info
         // to get the translated
         // string
         inPlace.addChild(nameInPlace);

         return inPlace;
      }
      else
      {
         return null;
      }
   }

   //
   // Show all path mappings
   //

   public String toString()
   {
      if (DebugFlags.traceTranslation)
         return DebugLog.format("Translator contains: ", pairs, 1);
      else
         return super.toString();
   }
}
