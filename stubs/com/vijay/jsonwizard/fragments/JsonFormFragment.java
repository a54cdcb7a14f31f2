// Stand-in for the OpenSRP native JSON form library's JsonFormFragment (com.vijay.jsonwizard, served
// by no public registry the build reaches): the fragment that shows one step of a form; the app's
// code only asks it for its activity.
package com.vijay.jsonwizard.fragments;

import androidx.fragment.app.Fragment;

public class JsonFormFragment extends Fragment {
}
