package com.bravirel.jbuddy.auth;

class StringPair
{
  private String first;

  private String second;

  public StringPair(String firstComponent, String secondComponent)
  {
    this.first = firstComponent;
    this.second = secondComponent;
  }

  public String getFirst()
  {
    return first;
  }

  public String getSecond()
  {
    return second;
  }
}
