/*
 * Runs a PlayerControlTimerTask on its own Timer, starting at once and repeating every `second`
 * seconds. The frame must be set before start, because start passes the current frame to the task
 * only once.
 */
package norbelor.ui.controller;

import java.util.Timer;

import norbelor.ui.JMediaPlayerFrame;

public class PlayerControlTimer
{
   private final Timer timer=new Timer(); 
   private final int second; 
   private JMediaPlayerFrame playerFrame=null;
   
   public PlayerControlTimer(int second) {
      this.second = second;
   }

   public void start() 
   {
     PlayerControlTimerTask task= new PlayerControlTimerTask();
     task.setJMediaPlayerFrame(playerFrame);
     // The period is second*1000 ms, so 2 gives a two-second tick. With no frame set, each tick
     // returns without doing anything.
     timer.schedule(task, 0, second*1000);
   }
   
   public void setJMediaPlayerFrame(JMediaPlayerFrame frame){
      playerFrame=frame;
   }

   public static void main(String[] args) {
      PlayerControlTimer playerTimer=new PlayerControlTimer(2);
      playerTimer.start();
   }  
}
