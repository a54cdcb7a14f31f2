/*
 * TypeToken subclass that lets Gson read the ArrayList of ProductMinModel type at runtime.
 */
package com.gartevik.glisergo;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import modelos.ProductMinModel;

class CargaRapidaDevolucionesActivity$13 extends TypeToken<ArrayList<ProductMinModel>> {
    public CargaRapidaDevolucionesActivity$13() {
    }
}
