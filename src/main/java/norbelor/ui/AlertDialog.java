/*
 * Shows a message on a canvas from its own thread for a number of seconds, then repaints the
 * canvas to clear it.
 */
package norbelor.ui;

import java.awt.Canvas;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;

public class AlertDialog extends Thread{
    Container panel = null;
    String msg= null;
    int period = 0;
    Canvas canvas;
    public AlertDialog(Container p,Canvas canvas,String m,int t){
        panel = p;
        msg = m;
        period = t;
        this.canvas = canvas;
    }
    
    public void run(){
    	// getGraphics gives null while the canvas isn't displayable; then nothing is drawn and
    	// only the repaint runs.
    	Graphics g = canvas.getGraphics();
    	System.out.println("g is null=" + (g == null));
    	if (g != null) {
    		g.setFont(new Font("SimHei", Font.BOLD, 28));
	        for(int i=0;i< period;i++){
	        	g.drawString(msg, 50, 50);
	            try{
	                Thread.sleep(1000);
	            }catch(InterruptedException ex){
	                ex.printStackTrace();
	            }
	        }
    	}
        canvas.repaint();
    }
}
