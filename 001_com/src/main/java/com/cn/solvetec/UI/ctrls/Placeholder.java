/*
 * Empty type passed to the ViewFlipperCtrl constructor; it carries no state.
 */
package com.cn.solvetec.UI.ctrls;

public class Placeholder {
}
