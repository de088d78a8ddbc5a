package com.zalrelix.skin;

/**
  * Frame extension.
  */
public class FrameExtension
extends FrameComponent {
}
