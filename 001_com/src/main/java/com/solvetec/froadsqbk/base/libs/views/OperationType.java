package com.solvetec.froadsqbk.base.libs.views;

/**
 * The operations a screen's UIHandler takes part in.
 */
public enum OperationType {
    FINISH_LEVEL_SCREEN
}
