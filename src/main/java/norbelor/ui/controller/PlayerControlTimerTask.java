/*
 * Drives karaoke playback from the selected-song queue on every timer tick. checkAndPlayMedia
 * reads the first queued song and acts on its status. Waiting is saved as Playing and started, and
 * Playing ends once the frame reports stopped. Cancel deletes the entry, and Repeat sends it back
 * to Waiting, after the player is stopped. While a song plays, switching accompaniment uses a
 * separate MP3 player with the video muted for DVD media, and the mixer balance otherwise. An
 * empty queue starts the transition video, and the state between ticks lives in the isPlayingSong,
 * isPlayingTransitionVideo and isEnableAccompanySound fields.
 */
package norbelor.ui.controller;

import java.io.File;
import java.net.URI;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimerTask;

import karaoke.model.generated.SelectedSongInfo;
import karaoke.util.SystemLogger;

import norbelor.service.ConfigurationService;
import norbelor.service.JukeService;
import norbelor.ui.AudioPlayer;
import norbelor.ui.JMediaPlayerFrame;
import norbelor.ui.MixerController;
import norbelor.util.Config;
import norbelor.util.Utilities;

import org.apache.log4j.Logger;

public class PlayerControlTimerTask extends TimerTask 
{
   private static Logger log=SystemLogger.getInstance().getLogger(PlayerControlTimerTask.class);
   private JMediaPlayerFrame playerFrame=null;
   private AudioPlayer audioPlayerThread=null;
   /**
    * Null means no accompaniment state has been applied for the current song, so the next check
    * acts whichever way the setting points. True or false records the last applied state, so work
    * happens only when the setting changes.
    */
   private Boolean isEnableAccompanySound=null;
   /**
    * Lets a stopped frame status mean "finished" after this task started a song, rather than "not
    * yet started".
    */
   private boolean isPlayingSong=false;
   private boolean isPlayingTransitionVideo=false;
   private SelectedSongInfo playingSong=null;
   private ResourceBundle resources=null;
   private String karaokeRepository=null;
   
   /**
    * If the zh_TW bundle or the repository setting cannot be loaded, the error is only logged and
    * the field stays null.
    */
   public PlayerControlTimerTask() {
      log.info("Initializing player controller ...");
      try{
         resources = ResourceBundle.getBundle("norbelor.resources.Messages", new Locale("zh", "TW"));
      }catch (Exception e){
         log.error("Resource properties file not found!");
      }
      try{
         karaokeRepository =ConfigurationService.getInstance().getKaraokeSongRepository();
      }catch (Exception e){
         log.error("Parameter 'karaoke song repository not found!");
      }
   }

   public void run() {
      checkAndPlayMedia();
   }
   
   public void setJMediaPlayerFrame(JMediaPlayerFrame frame){
      playerFrame=frame;
   }
   
   private synchronized void checkAndPlayMedia(){
      if(playerFrame==null)
         return;
      
      JukeService jService = JukeService.getInstance();
      //get first song from the selected song queue
      try{playingSong = jService.getFirstSelectedSong();}catch (Exception ex){log.error(ex);}
      if(playingSong!=null)//play selected song 
      {
         if(playingSong.getStatus().equals("Playing"))//play the song if playing status is set
         {
            // A stopped frame after this task started the song means it ended. The entry is
            // removed and the state cleared, so the next tick takes the following song.
            if(isPlayingSong && JMediaPlayerFrame.STATUS_STOPPED.equals(playerFrame.getStatus()))//playing is completed 
            {
               deleteSelectedSong(playingSong);
               reset();
            }
            else if(!isPlayingSong && JMediaPlayerFrame.STATUS_STOPPED.equals(playerFrame.getStatus()))//playing not start
               playSong();
         }
         else if(!isPlayingSong && playingSong.getStatus().equals("Waiting"))
         {
            // Saving Playing first makes later ticks take the Playing branch and wait for the
            // frame to stop.
            playingSong.setStatus("Playing");
            updateSelectedSong(playingSong);
            playSong();
         }
         else if(isPlayingSong && playingSong.getStatus().equals("Cancel"))
         {
            // The entry is deleted before stopping, so the next tick cannot pick up the cancelled
            // song again.
            deleteSelectedSong(playingSong);
            stopPlayingSong();
            reset();
         }
         else if(isPlayingSong && playingSong.getStatus().equals("Repeat"))
         {
            stopPlayingSong();
            // Once reset clears isPlayingSong, the Waiting branch restarts this same song on the
            // next tick.
            playingSong.setStatus("Waiting");
            updateSelectedSong(playingSong);
           reset();
         }
         // Runs only while the frame reports started. For example, a null flag with the setting
         // off still stops the DVD MP3 player once and then stores false.
         if(isPlayingSong && JMediaPlayerFrame.STATUS_STARTED.equals(playerFrame.getStatus())){
            if(isEnabledAccompanySound()){
               if(isEnableAccompanySound==null || !isEnableAccompanySound){
                  if("DVD".equals(playingSong.getSongInfo().getMediaType()))
                     startAccompanyingSoundPlayer();
                  else
                     MixerController.setBalance("Middle"); 
                  isEnableAccompanySound=true;
               }
            } 
            else{
                if(isEnableAccompanySound==null || isEnableAccompanySound){
                   if("DVD".equals(playingSong.getSongInfo().getMediaType()))
                      stopAccompanyingSoundPlayer();
                   else if("VCD".equals(playingSong.getSongInfo().getMediaType())){
                      System.out.println(playingSong.getSongInfo().getAudioBalance());
                      MixerController.setBalance(playingSong.getSongInfo().getAudioBalance());//if VCD? recover the audio balance
                   }
                   isEnableAccompanySound=false;
                }
            }
         }
      }
      else{//play transition video
         // The balance is reset on every empty-queue tick, but the transition video is started
         // only while neither flag is set.
         MixerController.setBalance("Middle");
         if(!isPlayingSong && !isPlayingTransitionVideo)
            playTransitionVideo();
      }
   }
   
   private void playSong(){
      try
      {
         playerFrame.resetStatus();
         String mediaPath=getMediaPath();
         log.info("Playing media="+mediaPath);
         isPlayingSong=true;
         isPlayingTransitionVideo=false;
         // Spaces become %20 so the path parses as a URI, and File(URI) then needs a file: URI.
         // The frame still receives the unencoded path.
         String encodedPath=Utilities.stringReplace(mediaPath, " ", "%20");
         File mediaFile=new File(new URI(encodedPath));
         // If the file is missing, the service is asked to cancel the song. isPlayingSong stays
         // true, so a Cancel status seen later takes the delete-and-stop branch.
         if(mediaFile.exists()){
            playerFrame.playMediaFromLocation(mediaPath, false);
            // The second queued song is announced using the localized next.song text.
            SelectedSongInfo sSong=JukeService.getInstance().getSecondSelectedSong();
            if(sSong!=null){
               String msg=resources.getString("next.song")+": " + sSong.getSongInfo().getName();
               playerFrame.addMessage(msg);
            }
         }
         else{
            JukeService.getInstance().cancelPlayingSong();//if media file not exists? skip to next song
            log.error("Media file " + mediaPath+ " not found!");
         }
      }catch (Exception e){
         log.error(e);
      }
   }
   
   //stop the playing song
   public void stopPlayingSong(){
      try{
         if(isPlayingSong)
            playerFrame.stopPlayer();
      }catch (Exception e){
         log.error(e);
      }
   }
   
   private void playTransitionVideo(){
      try{
        playerFrame.playMediaFromLocation(Config.getTransitionVideoPath(), true);
        // Clearing the song state makes the next tick read the queue afresh.
        playingSong=null;
        isPlayingSong=false;
        isPlayingTransitionVideo=true;
      }catch (Exception e){
         log.error(e);
      }
   }
  
   //reset accompany sound player and media player
   public void reset()
   {
      try{
         // Accompaniment is undone only if it was applied, which reads playingSong's media type,
         // so playingSong is cleared last.
         isPlayingSong=false;
         if(isEnableAccompanySound!=null){
            if(isEnableAccompanySound){
               if("DVD".equals(playingSong.getSongInfo().getMediaType()))
                  stopAccompanyingSoundPlayer();
               else
                  MixerController.setBalance("Middle");
            }
            isEnableAccompanySound=null;
         }
         playingSong=null;
      }catch (Exception e){
         log.error(e);
      }
   }
   
   private void deleteSelectedSong(SelectedSongInfo song){
      try{
         JukeService jService = JukeService.getInstance();
         jService.deleteSelectedSong(song.getId());
      }catch (Exception e){
         log.error(e);
      }
   }
   
   //save the changed status of the selected song
   private void updateSelectedSong(SelectedSongInfo song){
      try{
         JukeService jService = JukeService.getInstance();
         jService.updateSelectedSong(song);
      }catch (Exception e){
         log.error(e);
      }
   }
    
   private boolean isEnabledAccompanySound()
   {
      try{
         JukeService jService = JukeService.getInstance();
         return jService.isEnabledAccompanySound();
      }catch (Exception e){
         log.error(e); 
         return false;
      }
   }
   
   public void startAccompanyingSoundPlayer() {
      try
      {
         // The MP3 sits beside the video with the same base name, for example R/songs/a.vob
         // becomes R/songs/a.mp3. It plays on its own thread while the video's sound is muted.
         String audioPath=getMP3AudioPath(getMediaPath());
         String encodedPath=Utilities.stringReplace(audioPath, " ", "%20");
         File audioFile=new File(new URI(encodedPath));
         // When there is no MP3, nothing starts and the video stays unmuted, but the caller still
         // records accompaniment as on.
         if(audioFile.exists()){
            audioPlayerThread=new AudioPlayer(audioPath);
            audioPlayerThread.start();
            playerFrame.getMediaPlayer().getGainControl().setMute(true);
         }
      }catch (Exception e){
         log.error(e);
      }
   }
   
   public void stopAccompanyingSoundPlayer(){
      try
      {
         if(audioPlayerThread!=null){
            audioPlayerThread.stopPlayBack();
            playerFrame.getMediaPlayer().getGainControl().setMute(false);
         }
      }catch (Exception e){
         log.error("Error on stopping audio player. No audio player found!");
      }
   }
   
   public String getMediaPath() {
      try
      {
         // Backslashes become slashes and a leading slash is added if missing, so songs\a.vob
         // under repository R gives R/songs/a.vob. An empty location makes charAt throw, and null
         // is returned.
         String mediaPath=playingSong.getSongInfo().getMediaLocation();
         mediaPath=mediaPath.replace('\\', '/');
         if(mediaPath.charAt(0)!='/')
            mediaPath="/" + mediaPath;
         return  karaokeRepository + mediaPath;
      }catch (Exception e){
         log.error("Error on stopping audio player. No audio player found!");
         return null;
      }
   }
   
   public String getMP3AudioPath(String videoPath){
      try
      {
         // A path without a dot gives an idx of -1, so substring throws and null is returned.
         int idx=videoPath.lastIndexOf(".");
         return videoPath.substring(0,idx)+".mp3";
      }catch (Exception e){
         log.error(e);
         return null;
      }
   }
}
