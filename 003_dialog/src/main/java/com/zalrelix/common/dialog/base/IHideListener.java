/*
 * Callback telling that a showable's dialog has been hidden.
 */
package com.zalrelix.common.dialog.base;

public interface IHideListener
{
    void hidden(AbstractShowable showable);
}
