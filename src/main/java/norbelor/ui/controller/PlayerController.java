/*
 * Starts a single one-second player control timer bound to the given frame, and ignores any later
 * start calls.
 */
package norbelor.ui.controller;

import norbelor.ui.JMediaPlayerFrame;

public class PlayerController 
{
   private boolean started=false;

   public void start(JMediaPlayerFrame frame) {
     if(!started){
        PlayerControlTimer playerTimer=new PlayerControlTimer(1);
        playerTimer.setJMediaPlayerFrame(frame);
        playerTimer.start();
        started=true;
     }
   }
}
