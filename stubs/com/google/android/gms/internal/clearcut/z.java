// Stand-in for a class of the app's shrunken build that the shrinker renamed into Google Play
// services' clearcut package; app.performance.logging.CompositeEncoder implements it and calls none
// of its members, so nothing matches it to a served class and it keeps the shrunken name.
package com.google.android.gms.internal.clearcut;

public interface z {
}
