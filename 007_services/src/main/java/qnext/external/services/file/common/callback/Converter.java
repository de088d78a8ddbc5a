/*
 * Callback contract that turns an original object into a converted one, selected by an integer id.
 */
package qnext.external.services.file.common.callback;

public interface Converter
{
  public Object /* Converted */ convert( int id, Object /* Original */ original );
}
