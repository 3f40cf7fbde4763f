/*
 * Single-method callback that passes ViewCtrl instances to a receiver one at a time.
 */
package com.cn.solvetec.UI;

import com.cn.solvetec.UI.ctrls.ViewCtrl;

public interface ControlListener
{
    public void addControl(ViewCtrl c);
}
