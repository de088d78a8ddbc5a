/*
 * Daemon thread that calls GroupSession.sendKeepAlive every five minutes until setRunning clears
 * its flag. Being a daemon, it does not keep the JVM alive.
 */
package com.bravirel.jbuddy.transfer.session;

class KeepAliveThread extends Thread {

   private static String threadName;
   /**
    * Volatile so a setRunning call from another thread is seen. The flag is checked only after a
    * sleep and send, so stopping can take up to five minutes.
    */
   private volatile boolean running = true;

   static {
      char[] chars = "".toCharArray();
      for (int index = 0; index < chars.length; index++) {
         int key;
         switch (index % 5) {
         case 0:
            key = 18;
            break;
         case 1:
            key = 3;
            break;
         case 2:
            key = 112;
            break;
         case 3:
            key = 33;
            break;
         default:
            key = 28;
         }

         chars[index] = (char) (chars[index] ^ key);
      }

      threadName = new String(chars).intern();
   }

   KeepAliveThread() {
      this.setDaemon(true);
      this.setName(threadName);
   }

   public void run() {
      // Read once at start; when true, the thread sends a single keep-alive and exits.
      boolean runOnce = GroupSession.runOnce;

      while (this.running) {
         // five minutes between keep-alives
         try {
            Thread.sleep(300000L);
         } catch (InterruptedException e) {
         }

         GroupSession.sendKeepAlive();
         if (runOnce) {
            break;
         }
      }

   }

   /**
    * Returns the value it set, so callers can use the call inside an expression.
    */
   static boolean setRunning(KeepAliveThread thread, boolean running) {
      thread.running = running;
      return running;
   }
}
