/*
 * Buffers messages in thirteen Vector queues indexed by priority level 0 to 12 and hands them, one
 * per step, to a MessageHandler on a LoopThread worker. addMessage files a message under the level
 * registered for its exact class, or under level 0, and then resumes the worker. Each Dispatcher
 * step takes the head of the highest non-empty queue, or reads only queue 0 while no priority is
 * set, and pauses the worker when it finds nothing. start must be called before any message is
 * delivered, and dispose stops the worker.
 */
package qnext.external.services.lib.external.util.worker.queue;

import java.util.Hashtable;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.LogConfig;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.external.services.lib.external.util.worker.LoopThread;
import qnext.external.services.lib.external.util.worker.Stepper;

/**
 * Queue of messages handed one at a time to a MessageHandler on its own worker thread,
 * optionally ordered by per-class priority.
 */
public class MessageQueue implements Resettable {
    private LoopThread worker;
    /**
     * Maps a message Class to its Integer level; lookup uses the exact runtime class, so a
     * subclass gets no level from its parent.
     */
    private Hashtable priorities;
    private Vector[] queues;
    public static final int LOWEST_PRIORITY = 0;
    public static final int HIGHEST_PRIORITY = 12;
    /**
     * While false the dispatcher reads only queue 0; any setPriority call sets it, and it is
     * cleared once priorities becomes empty.
     */
    private boolean prioritized;
    private MessageHandler handler;

	public MessageQueue(String name, MessageHandler handler) {
        worker = new LoopThread(name, new Dispatcher());
		priorities = new Hashtable();
        // One queue per level, so the array index equals the priority level.
        queues = new Vector[HIGHEST_PRIORITY + 1];
        this.handler = handler;

        for(int i = 0; i <= HIGHEST_PRIORITY; i++) {
            queues[i] = new Vector();
        }
    }

    public synchronized boolean start() {
        return worker.start();
    }

	public synchronized void addMessage(Object messageObject) {
        if(LogConfig.verboseTarget != null) DebugLog.trace(LogConfig.verboseTarget, "addMessage()");
        int priority = LOWEST_PRIORITY;

        // Example: after setPriority(Foo.class, 5) a Foo lands in queues[5], while a message of an
        // unregistered class lands in queues[0].
        Object ret = priorities.get(messageObject.getClass());
        if(null != ret) {
            if(ret instanceof Integer) {
                priority = ((Integer)ret).intValue();
                queues[priority].add(messageObject);
            }
        }
        else {
            queues[LOWEST_PRIORITY].add(messageObject);
        }

        // Wakes a worker that paused on an empty queue; resume does nothing but return true when
        // no pause is pending.
        worker.resume();
	}

    public synchronized boolean removeMessage(Object messageObject) {
        boolean result = false;
        if(LogConfig.verboseTarget != null) DebugLog.trace(LogConfig.verboseTarget, "stopMessage()");
        // Searches from level 0 upward and removes only the first equal element found, using
        // Vector.remove's equals test.
        for(int i = 0; i <= HIGHEST_PRIORITY; i++) {
            result = queues[i].remove(messageObject);
            if(result) {
                break;
            }
        }
        return result;
    }

    /**
     * Sets the priority level for the Messages of the class.
     * Switches the queue handling to prioritized mode.
     * @param clazz Class
     * @param level int
     */
	public synchronized boolean setPriority(Class clazz, int level) {
        if(LogConfig.verboseTarget != null) DebugLog.trace(LogConfig.verboseTarget, "setPriority(): priority level " + level + " for class " + clazz.getName());
        // Set even when the level is out of range and nothing is stored.
        this.prioritized = true;
        boolean result = LOWEST_PRIORITY <= level && HIGHEST_PRIORITY >= level;
        if(result) {
            priorities.put(clazz, new Integer(level));
        }
        return result;
	}

    public synchronized boolean removePriority(Class messageClass) {
        if(LogConfig.verboseTarget != null) DebugLog.trace(LogConfig.verboseTarget, "removePriority() for class " + messageClass.getName());

        Object ret = priorities.remove(messageClass);
        if(ret != null) {
            int level = ((Integer)ret).intValue();
            // Messages of that class are moved to the lowest queue so they are still delivered
            // once the class has no priority.
            Object messages[] = queues[level].toArray();
            for(int i = 0; i < messages.length; i++) {
                if(level != LOWEST_PRIORITY && messages[i].getClass() == messageClass) {
                    queues[level].remove(messages[i]);
                    queues[LOWEST_PRIORITY].add(messages[i]);
                }
            }
        }
        // Dropping the last priority returns dispatch to queue 0 only, which is why the class's
        // messages were moved there first.
        if(true == priorities.isEmpty()) {
            prioritized = false;
        }
        return false;
    }

    private class Dispatcher implements Stepper {
        public void step() {
            if(LogConfig.verboseTarget != null) DebugLog.trace(LogConfig.verboseTarget, "process()");
            Object message = null;
            if(prioritized) {
                // Scans from level 12 down, so with one message in queues[5] and another in
                // queues[0] the level 5 one is delivered first; within a level, order is first in,
                // first out.
                for(int priority = queues.length - 1; priority >= LOWEST_PRIORITY; priority--) {
                    if(false == queues[priority].isEmpty()) {
                        message = queues[priority].remove(0);
                        if(null != message) {
                            break;
                        }
                    }
                }
            }
            else if(false == queues[LOWEST_PRIORITY].isEmpty()) {
                message = queues[LOWEST_PRIORITY].remove(0);
            }

            if(null != message) {
                // Runs on the worker thread without holding this queue's monitor.
                handler.handle(message);
            }
            else {
                // The pause takes effect on the next loop pass and lasts until the next addMessage
                // resumes the worker.
                worker.pause();
            }
        }
    }

    public synchronized void dispose() {
        // Stops the worker before the collections are handed to CollectionUtil.dispose.
        worker.stop();
        CollectionUtil.dispose(priorities);
        CollectionUtil.dispose(queues);
    }
}
