package qnext.services.proxy;

public class ConfigurationLayout
{
}
