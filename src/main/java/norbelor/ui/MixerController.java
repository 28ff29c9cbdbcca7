/*
 * Sets the speaker balance through Java Sound ports. The string and int forms of setBalance map
 * Left, Middle and Right to -1, 0 and 1. setMixer walks the mixers and sets the control on the
 * first one where it works, keeping that port open in lineOut until the next call.
 */
package norbelor.ui;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.Port;

public class MixerController {
	
  static Mixer.Info[] info;
  static Port lineOut;
  
  public static final int BALANCE_LEFT = 0;
  public static final int BALANCE_MIDDLE = 1;
  public static final int BALANCE_RIGHT = 2;
  
  public static void setBalance(String state) {
	  // Any other string, null included, changes nothing.
	  if ("Left".equals(state))
		  setBalance(BALANCE_LEFT);
	  else if ("Middle".equals(state))
		  setBalance(BALANCE_MIDDLE);
	  else if ("Right".equals(state))
		  setBalance(BALANCE_RIGHT);
  }
  
  public static void setBalance(int state) {
	  switch (state) {
	  	case BALANCE_LEFT: {
	  		setMixer(Port.Info.SPEAKER, FloatControl.Type.BALANCE, -1.0f);
		  	break;
	  	} case BALANCE_RIGHT: {
	  		setMixer(Port.Info.SPEAKER, FloatControl.Type.BALANCE, 1.0f);
	  		break;
	  	} case BALANCE_MIDDLE: {
	  		setMixer(Port.Info.SPEAKER, FloatControl.Type.BALANCE, 0.0f);
	  		break;
	  	}
	  }
  }
  
  public static void setMixer(Port.Info portInfo, FloatControl.Type controlType, float value) {
    try {
      info = AudioSystem.getMixerInfo();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    // The port kept open by the previous call is closed before the new search.
    if(lineOut!=null) lineOut.close();
    for(int i=0;i<info.length;i++) {
      try {
        // getLine and getControl throw IllegalArgumentException when this mixer lacks the port or
        // control, which moves the search to the next mixer; other errors are printed and the
        // search also goes on.
        Mixer mixer = AudioSystem.getMixer(info[i]);
        lineOut = (Port)mixer.getLine(portInfo);
        // lineOut keeps only the latest port open.
        lineOut.open();
        FloatControl control = (FloatControl)lineOut.getControl(controlType); 
        control.setValue(value);
        return;
      }
      catch(IllegalArgumentException noSPKR) {continue;}
      catch(Exception e) {
    	  e.printStackTrace();
      }
    }
  }
  
  public static void main(String[] args){
	  MixerController.setBalance(MixerController.BALANCE_LEFT);
  }
}
