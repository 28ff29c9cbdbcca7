/*
 * Builds the file URI of the transition video in the JVM temp directory, using the file name at
 * the end of the internal resource path.
 */
package norbelor.util;

import java.io.File;

public class Config
{
   public static String getTransitionVideoPath(){
      String tempDir=System.getProperty("java.io.tmpdir");
      String path=getInternalTransitionVideoPath();
      // Takes the name after the last slash, so this gives transition.mov.
      String fileName=path.substring(path.lastIndexOf("/") +1 , path.length());
      File f=new File(tempDir, fileName);
      // The result is a file: URI string, which PlayerControlTimerTask passes to
      // playMediaFromLocation as the transition video.
      return f.toURI().toString();
   }

   public static String getInternalTransitionVideoPath(){
      return "/video/transition.mov";
   }
   
   public static void main(String[] args){
        System.out.println(getTransitionVideoPath());
        System.out.println(getTransitionVideoPath().replace('/', '\\'));
   }
}
