package com.zalrelix.common.dialog.base;

/**
 * Alignment flags used when positioning dialogs.
 */
public interface IAlignmentConstants
{
    /**
     * Single-bit flags meant to be ORed, one horizontal with one vertical, for example ALIGN_LEFT
     * | ALIGN_TOP gives 0x0009.
     */
    int ALIGN_LEFT = 0x0001;

    int ALIGN_RIGHT = 0x0002;

    int ALIGN_HCENTER = 0x0004;

    int ALIGN_TOP = 0x0008;

    int ALIGN_BOTTOM = 0x0010;

    int ALIGN_VCENTER = 0x0020;

    /** Make sure the dialog fits in the current screen. */
    int FIT_IN_SCREEN = 0x0040;
}
