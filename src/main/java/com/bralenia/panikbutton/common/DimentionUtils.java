/*
 * Converts pixels to sp by dividing by the display's scaledDensity, so 30 px at 1.5 gives 20 sp.
 */
package com.bralenia.panikbutton.common;

import android.content.Context;

final class DimentionUtils {

   private DimentionUtils(){};
   
   static float converPixelsToSp(float px, Context con) {
      
      return px/con.getResources().getDisplayMetrics().scaledDensity;
   }
    
}
