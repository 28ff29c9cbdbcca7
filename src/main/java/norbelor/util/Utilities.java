/*
 * Static helpers for the player UI: an invisible cursor and a literal string replacement.
 */
package norbelor.util;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

public class Utilities
{
   // 全屏时隐藏鼠标用的透明光标
   public static Cursor getTransparencyCursor(){
      // A new ARGB image starts with every pixel zero, so alpha is 0 and the cursor shows nothing.
      BufferedImage image=new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
      return Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(0, 0), "transparency");
   }

   // Replaces every occurrence of find in text with replacement.
   public static String stringReplace(String text, String find, String replacement){
      // The match is literal, not a regex.
      return text.replace(find, replacement);
   }
}
