// Stand-in for NiftyDialogEffects' Effectstype: the entrance effect of a NiftyDialogBuilder dialog
// (only the vertical flip the callers pick).
package com.gitonway.lee.niftymodaldialogeffects.lib;

public enum Effectstype {
    Flipv
}
