/*
 * Catalogue screen built entirely on CatalogoBaseActivity; the only code here returns this
 * activity as its context.
 */
package com.gartevik.glisergo;

import android.content.Context;
import android.os.Bundle;

public class CatalogoSubrubros extends CatalogoBaseActivity {

    @Override
    public final Context getActivityContext() {
        return CatalogoSubrubros.this;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
