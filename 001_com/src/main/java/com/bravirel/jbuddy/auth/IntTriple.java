package com.bravirel.jbuddy.auth;

public class IntTriple
{
  private int first;

  private int second;

  private int third;

  public IntTriple(int p, int q, int r)
  {
    first = p;
    second = q;
    third = r;
  }

  public int packInOrder()
  {
    return first << 16 | second << 8 | third;
  }

  public int packReversed()
  {
    return third << 16 | second << 8 | first;
  }
}
