/*
 * Plays a separate audio track alongside the frame's video and brings it into step with the video
 * once. The constructor starts playback. On its own thread, run waits for the video to move and
 * for this player's StartEvent, then sets the audio time twice and ends. stopPlayBack stops and
 * closes the player.
 */
package norbelor.ui;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.StartEvent;
import javax.media.Time;
import javax.media.bean.playerbean.MediaPlayer;

//A Simple JMF audio player
public class AudioPlayer extends Thread implements ControllerListener
{
    /**
     * Written by stopPlayBack and read by run in another thread.
     */
    volatile boolean stop = false;
    long audioLength = 0;
    private MediaPlayer audioPlayer = null;
    volatile boolean started = false;

    //Constructor; Creates an audio player and starts it playing
    public AudioPlayer(String audioPath){
        try{
        	audioPlayer = new MediaPlayer();
            audioPlayer.addControllerListener(this);
            audioPlayer.setMediaLocation(audioPath);
            audioPlayer.setPlaybackLoop(false);
            audioPlayer.realize();
            audioPlayer.prefetch();
            audioPlayer.start();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    
    //Overriding thread's run method; 
    public void run(){
        try{
        	System.out.println("started audio player");
            while(!stop){
            	MediaPlayer videoPlayer = JMediaPlayerFrame.getInstance().getMediaPlayer();
            	// Polls once a second until the frame has a player whose media time is past zero
            	// and controllerUpdate has seen this player start.
            	if (videoPlayer == null || videoPlayer.getMediaNanoseconds() <= 0 || !started) {
            		Thread.sleep(1000);
            		continue;
            	}
            	// 开始时调整两个歌曲的时间一致
            	audioPlayer.setMediaTime(videoPlayer.getMediaTime());
            	// diff is the lag left after the first seek: if the video reads 10.20 s and the
            	// audio 10.05 s, diff is 0.15 s, and after the sleep the audio is set to the video
            	// time plus 0.15 s.
            	long diff = videoPlayer.getMediaNanoseconds() - audioPlayer.getMediaNanoseconds();
            	Thread.sleep(1000);
            	// 计算之后再调整一次时间
            	audioPlayer.setMediaTime(new Time(videoPlayer.getMediaNanoseconds() + diff));
            	break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void stopPlayBack(){
        try{
            stop = true;
            audioPlayer.stop();
            audioPlayer.removeControllerListener(this);
            audioPlayer.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    synchronized public void controllerUpdate(ControllerEvent event) {
    	if (event instanceof StartEvent) {
    		started = true;
    	}
    }
}
