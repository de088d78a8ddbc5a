/*
 * A Thread base class whose run simply calls the abstract performTask; the constructors set the
 * name, an optional group and the daemon flag.
 */
package com.zalrelix.utility;

abstract public class BackgroundTask extends Thread {

  public BackgroundTask(String name, boolean isDaemon) {
    super(name);
    super.setDaemon(isDaemon);
  }

  public BackgroundTask(ThreadGroup group, String name, boolean isDaemon) {
    super(group, name);
    super.setDaemon(isDaemon);
  }

  public void run() {
    performTask();
  }

  public abstract void performTask();

}
