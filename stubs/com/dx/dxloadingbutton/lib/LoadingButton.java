// Stand-in for DxLoadingButton's LoadingButton (com.dx.dxloadingbutton.lib, served by no public
// registry the build reaches): a plain Button that keeps its loading state; the callers enable
// and disable it themselves.
package com.dx.dxloadingbutton.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class LoadingButton extends Button {
    private boolean loading;

    public LoadingButton(Context context) {
        super(context);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoading() {
        loading = true;
        setAlpha(0.6f);
    }

    public void loadingSuccessful() {
        reset();
    }

    public void loadingFailed() {
        reset();
    }

    public void cancelLoading() {
        reset();
    }

    public void reset() {
        loading = false;
        setAlpha(1f);
    }
}
