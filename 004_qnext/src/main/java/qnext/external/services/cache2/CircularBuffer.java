package qnext.external.services.cache2;

/**
 * Fixed size circular buffer
 */
public class CircularBuffer {
   /**
    * Slots fill in insertion order until capacity is reached; after that head marks the oldest
    * entry, which the next put overwrites.
    */
   protected final java.util.ArrayList items;
   private final int capacity;
   private int head;

   /**
    * Constructs a circular buffer with a capacity
    * @param capacity the max size of the buffer
    */
   public CircularBuffer(int capacity) {
      this.items = new java.util.ArrayList(capacity);
      this.capacity = capacity;
   }

   /*
   *  Appends a value to the tail of the buffer.
   *  If the buffer is full, it will overwrite the head and return the replaced value.
   */
   public synchronized Object put(Object item) {
      Object result = null;
      // While not full, head equals size, so add() appends at the end and shifts nothing.
      if (this.size() < this.capacity) {
         this.items.add(this.head, item);
      } else {
         result = this.items.set(this.head, item);
      }

      // Wraps back to 0 after the last slot, e.g. capacity 3 with head 2 gives head 0.
      this.head = this.wrapIndex(1);

      return result;
   }

   /**
    * Gets the size of the buffer
    * @return the current buffer size
    */
   public synchronized int size() {
      return this.items.size();
   }

   /**
    * Gets the capacity of the buffer
    * @return the buffer's capacity
    */
   public synchronized int getCapacity() {
      return this.capacity;
   }

   /**
    * Clears the buffer of all values
    */
   public synchronized void clear() {
      this.items.clear();
      this.head = 0;
   }

   /**
    * gets an item in the buffer
    * @param index the index of the buffer to retrieve
    * @return the item at the index
    */
   public synchronized Object get(int index) throws IndexOutOfBoundsException {
      if (index >= 0 && index < this.size()) {
         // Once full, logical index 0 is the oldest entry at head; e.g. capacity 3 and head 1 maps
         // index 2 to slot 0.
         if (this.size() == this.capacity) {
            index = this.wrapIndex(index);
         }

         return this.items.get(index);
      } else {
         throw new IndexOutOfBoundsException("Invalid index=" + index + "; size=" + this.size());
      }
   }

   private int wrapIndex(int offset) {
      // Offsets are kept below capacity here, so one subtraction is enough to wrap.
      int index = this.head + offset;
      if (index >= this.capacity) {
         index -= this.capacity;
      }

      return index;
   }
   
   
}
