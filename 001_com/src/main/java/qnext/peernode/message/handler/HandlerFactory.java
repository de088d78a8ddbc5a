/*
 * Chooses the message handler for a peer and deserializes peer message data under a class allow
 * list.
 */
package qnext.peernode.message.handler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import com.zalrelix.utility.Toolbox;

import qnext.peernode.message.MessageHandler;
import qnext.peernode.message.MessageNode;
import qnext.services.peernode.PeerNodeWrapper;

public class HandlerFactory
{
    public static Object deserialize(byte bytes[])
    {
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bais)
            {
                // Each class named in the stream is checked with Toolbox.isPeerClassAllowed before
                // it is resolved, so a stream naming any other class fails with
                // InvalidClassException.
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    if (!Toolbox.isPeerClassAllowed(desc.getName()))
                    {
                        throw new InvalidClassException(desc.getName(), "Class not permitted");
                    }
                    return super.resolveClass(desc);
                }
            };
            Object o = ois.readObject();
            ois.close();
            return o;
        }
        catch (Throwable aThrowable)
        {
            aThrowable.printStackTrace();
            return null;
        }
    }

    public static MessageHandler createHandler(MessageNode messageNode, PeerNodeWrapper pnw)
    {
        // Qnext and email contacts share the single EmailQnextHandler, external nodes get the
        // handler for their protocol, and any other node gets null.
        if (pnw.isQnextClient() || pnw.isEmailClient())
        {
            return EmailQnextHandler.getInstance(messageNode);
        }
        else if (pnw.isExternalNode())
        {
            return ExternalHandler.getInstance(messageNode,pnw);
        }
        else
        {
            return null;
        }
    }
}
