package qnext.client.server;

import java.util.ArrayList;

public class ServiceManager extends ArrayList
{
}
