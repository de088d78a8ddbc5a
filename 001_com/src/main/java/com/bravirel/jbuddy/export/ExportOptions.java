/*
 * A single static setting shared by every export in the JVM.
 */
package com.bravirel.jbuddy.export;

/**
 * Options of the document export: the language id written into documents,
 * -1 for none.
 */
public class ExportOptions
{
    public static int languageId = -1;
}
