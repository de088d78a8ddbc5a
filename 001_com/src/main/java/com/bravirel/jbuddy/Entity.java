package com.bravirel.jbuddy;

import java.io.Serializable;

/**
 * A stored object of the library.
 */
public class Entity implements Serializable
{
}
