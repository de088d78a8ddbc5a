package qnext.services.threadpool;

public interface ThreadConnector
{
}
