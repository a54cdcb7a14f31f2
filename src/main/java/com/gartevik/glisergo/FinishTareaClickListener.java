/*
 * Click handler that calls finish on the DetalleFirmaTarea activity it holds.
 */
package com.gartevik.glisergo;

import android.view.View;

public final class FinishTareaClickListener implements View.OnClickListener {
   public final DetalleFirmaTarea tarea;

   public FinishTareaClickListener(DetalleFirmaTarea tarea) {
      this.tarea = tarea;
   }

   @Override
   public void onClick(View view) {
      this.tarea.finish();
   }
}
