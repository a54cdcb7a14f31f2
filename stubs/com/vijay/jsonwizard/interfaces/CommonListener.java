// Stand-in for the OpenSRP native JSON form library's CommonListener (com.vijay.jsonwizard, served
// by no public registry the build reaches): the form's listener handed to each widget factory; the
// app's code calls none of its members.
package com.vijay.jsonwizard.interfaces;

public interface CommonListener {
}
