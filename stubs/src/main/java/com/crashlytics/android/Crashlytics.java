// Stand-in for Crashlytics (a crash reporting service that cannot be had here): the kit handed to
// Fabric.with, which does nothing.
package com.crashlytics.android;

public class Crashlytics {
}
