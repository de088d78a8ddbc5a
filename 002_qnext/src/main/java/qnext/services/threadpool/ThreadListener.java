package qnext.services.threadpool;

public interface ThreadListener
{
}
