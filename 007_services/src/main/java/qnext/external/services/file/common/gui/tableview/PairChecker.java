package qnext.external.services.file.common.gui.tableview;

/**
 * Checks a pair of strings.
 *
 */
public interface PairChecker {
   /**
    * Returns whether the given pair is accepted.
    */
   public boolean accepts(String applicabilityCode, String nameRegex);
}
