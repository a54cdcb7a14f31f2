/*
 * Fragment base that inflates fragment_preview_pdf through Fragment's layout-taking constructor.
 */
package ui;

import androidx.fragment.app.Fragment;

import com.gartevik.glisergo.R;

public class BasePreviewFragment extends Fragment {

    public BasePreviewFragment() {
        super(R.layout.fragment_preview_pdf);
    }

}
