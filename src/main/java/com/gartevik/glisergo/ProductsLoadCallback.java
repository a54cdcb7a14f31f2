/*
 * Two-choice callback for the screen that finishes a return. The first choice rewrites the voucher
 * JSON so each product identifier keeps only the text before the first '_', then calls saveAndSend
 * with false. The second choice sends the voucher unchanged with true.
 */
package com.gartevik.glisergo;

import dialogs.ActionCallbacks;

import java.util.Arrays;
import java.util.Iterator;

import modelos.GenericModel;
import modelos.ProductMinModel;

public final class ProductsLoadCallback implements ActionCallbacks {
   public final Wizard_order_4_fin_devoluciones activity;

   public ProductsLoadCallback(Wizard_order_4_fin_devoluciones wizard_order_4_fin_devoluciones) {
      this.activity = wizard_order_4_fin_devoluciones;
   }

   @Override
   public void onFirstAction() {
      ProductMinModel[] lines = (new com.google.gson.Gson()).fromJson(this.activity.voucher.json, ProductMinModel[].class);
      Iterator iterator = Arrays.asList(lines).iterator();

      // Strip the suffix after '_' from each identifier
      while(iterator.hasNext()) {
         GenericModel model = (GenericModel)iterator.next();
         if (model != null) {
            // For example, "ABC_2" becomes "ABC", and an identifier with no '_' stays as it is.
            // Null entries of the array are skipped.
            String[] parts = model.getIdentificador().split("_");
            model.setIdentificador(parts[0]);
         }
      }
      // The stripped codes go back into the voucher that the return is sent with.
      this.activity.voucher.json = new com.google.gson.Gson().toJson(lines);

      this.activity.saveAndSend("", false);
   }

   @Override
   public void onSecondAction() {
      this.activity.saveAndSend("", true);
   }
}
