package qnext.services.threadpool;

public class ThreadHandler
{
}
