package qnext.peernode.video;

import java.awt.Dimension;
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;

public class CaptureDevices{

  /**
   * Searches the Capture Devices Manager for devices and returns a vector of
   * CaptureDeviceInfo objects for the video capture devices.
   * 
   * @return Vector A vector of CaptureDeviceInfo objects, for the devices that
   *         match the specification.
   */
  public static Vector getVideoDevices(){
    // Null and -1 fields act as wildcards, so any video device matches.
    return CaptureDeviceManager.getDeviceList(new VideoFormat(null, null, -1, null, -1));
  }// END METHOD getVideoDevices()
  
  /**
   * Searches the Capture Devices Manager for devices and returns a vector of
   * CaptureDeviceInfo objects for the audio capture devices.
   * 
   * @return Vector A vector of CaptureDeviceInfo objects, for the devices that
   *         match the specification.
   */
  public static Vector getAudioDevices(){
    return CaptureDeviceManager.getDeviceList(new AudioFormat(null, -1.0, -1, -1, -1, -1, -1, -1.0, null));
  }// END METHOD getAudioDevices()
  
  /** Returns true if video capture devices are available, otherwise false. */
  protected static boolean hasVideoDevices(){
    Vector video = getVideoDevices();
    return (video!=null&&video.size()>0);
  }// END METHOD hasVideoDevices()
  
  /** Returns true if audio capture devices are available, otherwise false. */
  protected static boolean hasAudioDevices(){
    Vector audio = getAudioDevices();
    return (audio!=null&&audio.size()>0);
  }// END METHOD hasAudioDevices()
  
  /**
   * Selects the camera to connect to and returns an info object for it.
   * Selects the 1st device in the list if the named one is not found.
   * 
   * @param name The name of the device to be located.
   * @return CaptureDeviceInfo object for the selected device.
   * @throws CaptureException If there are no devices available.
   */
  protected static CaptureDeviceInfo findVideoDevice(String name)
      throws CaptureException{
  
    Vector deviceList = getVideoDevices();
    // Both a null list and an empty list raise CaptureException(1).
    if(deviceList==null||deviceList.size()==0) throw new CaptureException(1);
    
    CaptureDeviceInfo deviceInfo = null;
    
    // If the specific device requested is present, use that one. Otherwise, elect the first one in the list.
    if(name!=null){
      for(int i = 0;i<deviceList.size();i++){
        CaptureDeviceInfo cdi = (CaptureDeviceInfo) deviceList.get(i);
        // Names are compared without regard to case; the first match in list order wins.
        if(name.equalsIgnoreCase(cdi.getName())){
          deviceInfo = cdi;
          break;
        }
      }
    }
    
    // If failed to locate video device, use default
    if(null==deviceInfo){
      deviceInfo = (CaptureDeviceInfo) deviceList.get(0);
    }
    
    return deviceInfo;
  
  }// END getVideoDevice
  
  /**
   * Selects the microphone to connect to and returns an info object for it.
   * Selects the 1st device in the list if the named one is not found.
   * 
   * @param name The name of the device to be located - if null is passed
   *          in, function will always select the first available device.
   * @return CaptureDeviceInfo object for the selected device.
   * @throws CaptureException If there are no devices available.
   */
  protected static CaptureDeviceInfo findAudioDevice(String name)
      throws CaptureException{
  
    Vector deviceList = getAudioDevices();
    if(deviceList==null||deviceList.size()==0) throw new CaptureException(1);
    CaptureDeviceInfo deviceInfo = null;
    
    // If the specific device requested is present, use that one. Otherwise, elect the first one in the list.
    if(name!=null){
      for(int i = 0;i<deviceList.size();i++){
        CaptureDeviceInfo cdi = (CaptureDeviceInfo) deviceList.get(i);
        if(name.equalsIgnoreCase(cdi.getName())){
          deviceInfo = cdi;
          break;
        }
      }
    }
    
    // If failed to locate device, use default
    if(null==deviceInfo){
      deviceInfo = (CaptureDeviceInfo) deviceList.get(0);
    }
    
    return deviceInfo;
  
  }// END getAudioDevice
  
  /**
   * Chooses the audio format for a capture device from the list of formats
   * provided. Picks linear at 44100 Hz, but reverts to the 1st format in the
   * list if it can't find it.
   * 
   * @param device The capture device to choose from.
   * @return AudioFormat The selected format, or the first one in the list if
   *         none is found.
   * @throws CaptureException If there are no available formats for the device
   *         specified.
   */
  protected static AudioFormat chooseAudioFormat(CaptureDeviceInfo device) throws CaptureException{
  
    AudioFormat result = null;
    if(device!=null){
      Format formats[] = device.getFormats();
      // Select the requested format if present, otherwise, the 1st in the list
      AudioFormat lin16M = new AudioFormat(AudioFormat.LINEAR, 44100, -1, -1);
      for(int i = 0;i<formats.length;i++){
        AudioFormat af = (AudioFormat) formats[i];
        if(af.matches(lin16M)){
          result = af;
          break;
        }// END IF
      }// END FOR
      
      // If it can't find the preferred format, accept the first
      if(null==result&&formats.length>0) result = (AudioFormat) formats[0];
    }
  
    // A null device also ends here with CaptureException(2).
    if(null==result) throw new CaptureException(2);
  
    return result;
  
  }// END CHOOSE AUDIO FORMAT METHOD
  
  /**
   * Takes a device and its list of available formats, chooses the video
   * format matching the requested size and returns it. RGB is preferred.
   * If no format has the requested size, the closest smaller one is taken.
   * 
   * @param device The capture device to choose from.
   * @param size The requested frame size.
   * @return VideoFormat The selected format.
   * @throws CaptureException If no suitable format is found for the device
   *         specified.
   */
  protected static VideoFormat chooseVideoFormat(CaptureDeviceInfo device, Dimension size)
      throws CaptureException{
  
    VideoFormat result = null;
  
    if(device!=null){
  
      Format formats[] = device.getFormats();
      // Select the first resolution that matches the size requested if present, otherwise scale down
      for(int i = 0;i<formats.length;i++){
        VideoFormat vf = (VideoFormat) formats[i];
        
        // An exact-size RGB format ends the search; otherwise the first exact-size format of any
        // encoding is kept.
        if(vf.getSize().equals(size)) {
          if(vf.getEncoding().compareTo("rgb")==0) {
            result = vf;
            break;
          } else if(result == null) {
            result = vf;
          }
        }// END IF
      }// END FOR
      
      // If can't find the exact size, take the closest smaller one, preferring RGB
      if(null==result){
        // Frames are ranked by pixel count. For a 320x240 request (76800), a 176x144 format
        // (25344) fits closer than 160x120 (19200).
        int resizeFits = Integer.MAX_VALUE;
        int bottomRanked = size.width*size.height;
        for(int i = 0;i<formats.length;i++){
          VideoFormat vf = (VideoFormat) formats[i];
          int vfRank = vf.getSize().width*vf.getSize().height;
          if(vfRank<bottomRanked) {
            if (bottomRanked-vfRank < resizeFits) {
              // A non-RGB format is taken only while no RGB format is chosen yet, so a closer non-RGB
              // format never replaces an RGB one already picked.
              if(vf.getEncoding().compareTo("rgb")==0) {
                result = vf;
                resizeFits = bottomRanked-vfRank;
              } else if (result == null || result.getEncoding().compareTo("rgb")!=0){
                result = vf;
                resizeFits = bottomRanked-vfRank;
              }
            }
          }// END IF
        }// END FOR
        
      } // ENDIF
      
    }
  
    if(null==result) throw new CaptureException(2);
    
    return result;
  
  }// END METHOD chooseVideoFormat
  
}// END CLASS CaptureDevices declaration
