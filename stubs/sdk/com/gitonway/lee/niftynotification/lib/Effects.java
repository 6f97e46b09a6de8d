// Stand-in for NiftyNotification's Effects: the notification animation style (only the standard
// one the callers name; nothing here shows notifications).
package com.gitonway.lee.niftynotification.lib;

public enum Effects {
    standard
}
