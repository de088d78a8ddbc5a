package com.bravirel.jbuddy.auth;

import com.bravirel.jbuddy.Entity;

public class SinkProvider
  extends Entity
  implements OutputSinkHolder
{
  private OutputSink config;

  public SinkProvider()
  {
    config = new OutputSink();
  }

  public OutputSink getConfig()
  {
    return config;
  }

  public void setConfig(OutputSink config)
  {
    this.config = config;
  }

  private static final long VERSION = 1L;
}
