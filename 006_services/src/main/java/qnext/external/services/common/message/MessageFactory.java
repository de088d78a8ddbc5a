package qnext.external.services.common.message;

import qnext.external.services.lib.prototype.PrototypeRegistry;

/**
 * Extension of {@link qnext.external.services.lib.prototype.PrototypeRegistry PrototypeRegistry}
 * creating {@link Value value} instances by their byte tag.
 */
public class MessageFactory extends PrototypeRegistry
{
  /**
   * Created before the static block runs, because the block registers the built-in types on this
   * instance.
   */
  private static final MessageFactory INSTANCE = new MessageFactory();

  /**
   * Every tag that KeyedValue.read may meet has to be registered here, or create cannot build it.
   */
  static
  {
    getInstance().register(new BooleanValue());
    getInstance().register(new IntValue());
    getInstance().register(new KeyedValue());
  }




  private MessageFactory()
  {
    super();
  }




  static public MessageFactory getInstance()
  {
    return INSTANCE;
  }




  /**
   * Creates clone of given prototype, expected as {@link Value Value} instance,
   * using its {@link Value#clone() clone()} method.
   */
  public Object cloneInstance(Cloneable proto) throws CloneNotSupportedException
  {
    // Each create call gets a fresh copy, so the registered prototypes are never handed out.
    return ((Value) proto).clone();
  }




  /**
   * Overloaded method for creating instance by given byte tag.
   */
  public Value create(byte tag)
  {
    // Boxes the tag, because prototypes are keyed by the Byte that getTag returns.
    return (Value) create(new Byte(tag));
  }




  /**
   * Registering new prototype instance with its byte tag.
   */
  public void register(Value value)
  {
    // The tag becomes the key, so two types with equal tags collide.
    registerPrototype(value.getTag(), value);
  }
}
