/*
 * Shows queued text messages on the player frame. Each run takes the oldest message from the
 * frame's queue and stretches the message canvas to the full-screen width and 80 pixels high. It
 * then redraws the text once a second for ten seconds and shrinks the canvas to zero size.
 */
package norbelor.util;

import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.TimerTask;

import norbelor.ui.JMediaPlayerFrame;

public class ScheduleTask extends TimerTask 
{
  
   public void run(){
      showNextSongMessage();
   }
   
   public void showNextSongMessage(){ 
      JMediaPlayerFrame playerFrame=JMediaPlayerFrame.getInstance();
      ArrayList messageQueue=playerFrame.getMessageQueue();
      if(messageQueue!=null && messageQueue.size()>0){
         String msg=(String)messageQueue.get(0); 
         messageQueue.remove(0);  
         playerFrame.getMessageCanvas().setBounds(0, 0,playerFrame.getFullScreenWindow().getWidth(), 80);
         // Blocks the timer thread for about ten seconds, so later runs are delayed until this one
         // returns.
         for(int i=0;i<10;i++){
            Graphics g=playerFrame.getMessageCanvas().getGraphics(); 
            if(g!=null){
               g.setFont(new Font("SimHei", Font.BOLD, 28));
               g.drawString(msg, 50, 50);
               g.dispose();
            }
            // Interruption is ignored, so the loop always makes its ten passes.
            try{
              Thread.sleep(1000);
            }catch (InterruptedException ex){
              
            }
         }
         playerFrame.getMessageCanvas().setBounds(0, 0, 0,0);
      }
   }
   
   public static void main(String[] args) {
      ScheduleTask task=new ScheduleTask();
     
   }
}
