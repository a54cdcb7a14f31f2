/*
 * Titleless dialog that shows a caller-given title above HTML content rendered in a WebView, with
 * an OK button routed through ClickDispatcher with code 9. Both strings are fixed at construction
 * and applied in onCreate.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import adaptadores.ClickDispatcher;

import com.gartevik.glisergo.R;

public final class InfoDialog extends Dialog {
    public static final int MODE_DEFAULT = 0;
    public final String title;
    public final String htmlContent;
    public WebView webView;

    public InfoDialog(Context context, String title, String htmlContent) {
        super(context);
        this.htmlContent = htmlContent;
        this.title = title;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses a window feature request once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_show_info);
        ((TextView) findViewById(R.id.tv_titulo_show_info)).setText(title);
        webView = findViewById(R.id.wv_detalle_show_info);
        webView.getSettings().setJavaScriptEnabled(true);
        // A null base URL makes the page load as about:blank, so relative links and resources in
        // htmlContent do not resolve to any site, and the content is decoded as UTF-8.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
        ((Button) findViewById(R.id.btn_ok_show_info)).setOnClickListener(new ClickDispatcher(9, this));
    }

}
