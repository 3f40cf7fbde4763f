package com.solvetec.froadsqbk.base.libs.views;

/**
 * The module stages a screen's UIHandler follows; no screen follows any yet.
 */
public enum ModuleStage {
}
