/*
 * Loads audio from a file, URI, URL, stream or byte array into an AudioInputStream when built,
 * then plays it once the thread is started. run() hands that stream to playStream, which copies it
 * chunk by chunk to a SourceDataLine opened in the stream's own format. end() and setSpeakerMute()
 * only set flags that the copy loop checks around each chunk, so they take effect on the next
 * chunk. A source that cannot be read or parsed makes the constructor throw rather than build a
 * player.
 */
package com.zalrelix.utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 *   Plays back an audio file on its own thread using the Java Sound API (AudioSystem).
 *   Playback can be stopped with end() and silenced with setSpeakerMute().
 */
public class SimpleAudioFile extends java.lang.Thread{

  /**
   * Bytes per read-and-write step; after end(), at most one more chunk is written, plus whatever
   * the line already holds.
   */
  private static final int       BUFFER_SIZE      = 4096;
  private AudioInputStream audioStream;
  /**
   * Set by end() and checked by the playback loop before each chunk is read.
   */
  private boolean stopRequested;
  /**
   * When true, each chunk is overwritten with zeros before it is written to the line.
   */
  private boolean speakerMute;
  
  /**
 * Creates a player for the audio file with the given name.
 */
  public SimpleAudioFile(String filename) throws java.io.IOException, 
		javax.sound.sampled.UnsupportedAudioFileException
  {
	stopRequested = false;
	speakerMute = false;
	audioStream = null;
	  
    File soundFile = new File(filename);
    audioStream = AudioSystem.getAudioInputStream(soundFile);
}
  public SimpleAudioFile(URI uri) throws java.io.IOException, 
  	javax.sound.sampled.UnsupportedAudioFileException
  {
  	stopRequested = false;
  	speakerMute = false;
  	audioStream = null;
  	  
    // File(URI) accepts only file: URIs and throws IllegalArgumentException for any other scheme.
    File soundFile = new File(uri);
    audioStream = AudioSystem.getAudioInputStream(soundFile);
  }
  public SimpleAudioFile(URL url) throws java.io.IOException, 
  		javax.sound.sampled.UnsupportedAudioFileException
  {
  	stopRequested = false;
  	speakerMute = false;
  	audioStream = null;
  	
  	// Data must be read from URL completely because it is not seekable.
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	byte[] chunk = new byte[8192];
	InputStream input = url.openStream();
	
	// Read the data from the stream.
	while (true) {
		int size = input.read(chunk);
		if (size < 0) break;
		buffer.write(chunk, 0, size);
	}
    audioStream = AudioSystem.getAudioInputStream(
    		new ByteArrayInputStream(buffer.toByteArray()));
}
  public SimpleAudioFile(InputStream in)  throws java.io.IOException, 
		javax.sound.sampled.UnsupportedAudioFileException
  {
	stopRequested = false;
	speakerMute = false;
	audioStream = null;
	  
    // AudioSystem needs mark and reset on this stream to detect the format, which is why the URL
    // and byte-array constructors wrap their data in a ByteArrayInputStream.
    audioStream = AudioSystem.getAudioInputStream(in);
}
  public SimpleAudioFile(byte[] data)  throws java.io.IOException, 
		javax.sound.sampled.UnsupportedAudioFileException
  {
  	stopRequested = false;
  	speakerMute = false;
  	audioStream = null;
  	
	audioStream = AudioSystem.getAudioInputStream(
			new ByteArrayInputStream(data));
  }
  public void end()
  {
    stopRequested = true; 
  }
  public void setSpeakerMute(boolean mute)
  {
    speakerMute = mute;
  }
  private void playStream(AudioInputStream oStream)
	throws java.io.IOException, javax.sound.sampled.LineUnavailableException
  {
    AudioFormat audioFormat = oStream.getFormat();
    // If no line supports this format, getLine throws, and run() prints the error without playing
    // anything.
    SourceDataLine line = 
      (SourceDataLine) AudioSystem.getLine(new DataLine.Info(
          SourceDataLine.class, audioFormat));
    line.open(audioFormat);
    line.start(); 
    int nBytesRead = 0;
    byte[] abData = new byte[BUFFER_SIZE];
    // Ends either when the stream is exhausted (read returns -1) or once end() has been called.
    while ((nBytesRead != (-1)) && (stopRequested == false))
    {
      nBytesRead = oStream.read(abData);
      if(speakerMute)
      {
        for(int i=0;i < nBytesRead;i++)
          abData[i] = 0;
      }
      if (nBytesRead >= 0) 
      {
        line.write(abData, 0, nBytesRead);
      }
    } 
    // drain blocks until the queued audio has played, so run() returns only after the sound
    // finishes.
    line.drain();
    line.stop();
    line.close();
  }
  // Run thread
  public void run()
  {
	if(audioStream == null)
		return;
	
    try 
    {
      playStream(audioStream);    
    }
    catch(Exception e)
    {
      // Failures end the thread quietly; the caller gets no signal beyond the printed trace.
      e.printStackTrace(); 
    }
  } 
}
