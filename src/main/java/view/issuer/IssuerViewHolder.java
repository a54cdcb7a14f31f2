/*
 * A holder for the issuer view: inflate loads the px_view_issuer layout into the given parent and
 * keeps the root, initializeViews then finds the image and text views inside it, and getView
 * returns the root. The calls must come in that order. initializeViews before inflate dereferences
 * a null view, and getView returns null until inflate has run.
 */
package view.issuer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mercadopago.android.px.internal.view.MPTextView;
import com.gartevik.glisergo.R;

import zc.ComponentViewHolder;

public final class IssuerViewHolder implements ComponentViewHolder {

    public final Context context;
    public View view;
    public ImageView issuerImageView;
    public MPTextView issuerTextView;

    public IssuerViewHolder(Context context) {
        this.context = context;
    }

    @Override
    public View inflate(final ViewGroup parent, final boolean attachToRoot) {
        // attachToRoot is passed through to the inflater. When it is true and a parent is given,
        // the inflater returns the parent, and that is what gets stored.
        view = LayoutInflater.from(context).inflate(R.layout.px_view_issuer, parent, attachToRoot);
        return view;
    }

    @Override
    public void initializeViews() {
        // Lookups search the stored view, so they depend on the layout defining both ids.
        issuerImageView = (ImageView) view.findViewById(R.id.mpsdkIssuerImageView);
        issuerTextView = (MPTextView) view.findViewById(R.id.mpsdkIssuerTextView);
    }

    @Override
    public View getView() {
        return view;
    }
}
