/*
 * Supplies caption, tooltip and hint text, plus numbered constants starting at one.
 */
package qnext.external.services.common.gui.skin;

public interface LabelSource {
  public String getCaption();
  public String getTooltip();
  public String getHint();

  //start from 1, not from zero
  public final static int VALUE_1 = 1;
  public final static int VALUE_2 = 2;
  public final static int VALUE_3 = 3;
}
