/*
 * Empty fragment with only a no-argument constructor and no behavior of its own.
 */
package ui;

import androidx.fragment.app.Fragment;

public class PreviewFragmentStub extends Fragment {

    public PreviewFragmentStub() {
    }

}
