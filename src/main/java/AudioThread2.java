import java.applet.Applet;
import java.applet.AudioClip;
import java.net.URL;

// Loads a sound clip in the background, so that init is not held up while it loads.
final class AudioThread2 extends Thread {
	
	Applet applet;
	URL url;
	volatile AudioClip clip;
	
	AudioThread2 (Applet parent, URL location) {
		applet = parent;
		url = location;
		start();
	}
	public void run () { clip = applet.getAudioClip (url); }
	// Does nothing until the clip has loaded.
	public void playAudio () { if (clip != null) clip.play(); }
}
