package qnext.services.livezone;

public class LiveZoneMenuBuilder
{
}
