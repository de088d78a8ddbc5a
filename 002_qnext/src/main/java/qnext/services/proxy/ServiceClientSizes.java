package qnext.services.proxy;

public class ServiceClientSizes
{
}
