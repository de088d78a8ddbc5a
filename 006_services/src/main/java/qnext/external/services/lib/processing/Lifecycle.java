/*
 * The six lifecycle transitions, each returning the resulting State, plus a debug name.
 */
package qnext.external.services.lib.processing;

public interface Lifecycle
{
       public State init();
       public State connect();      
       public State stop();      
       public State start();      
       public State halt();      
       public State disconnect();
       public String getDbgName();
}
