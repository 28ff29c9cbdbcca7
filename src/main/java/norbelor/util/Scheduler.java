/*
 * Runs a ScheduleTask on its own Timer, beginning at once after start and repeating every `second`
 * seconds.
 */
package norbelor.util;

import java.util.Timer;

public class Scheduler 
{
   private final Timer timer=new Timer(); 
   private final int second;
   
   public Scheduler(int second) {
      this.second = second;
   }

   public void start(){
     ScheduleTask task= new ScheduleTask();
     timer.schedule(task, 0, second*1000);
   }

   public static void main(String[] args) {
      Scheduler scheduler=new Scheduler(1);
      
   }
}
