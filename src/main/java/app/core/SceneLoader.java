package app.core;

import app.bluetooth2.MahjongGame;

import javax.microedition.media.Player;

/**
 * A sound loaded by name from the resource "/name.wav": the jingles, the music and the effects.
 * Nothing plays while the sound is off (soundLevel 0), and a machine without audio stays silent.
 */
public class SceneLoader {
	public String name;
	private Player player;
	/** The last sound played once, closed when the next one plays. */
	private static Player effect;
	
	public SceneLoader (String name) {
		this.name = name;
	}
	
	/**
	 * Plays the sound count times (-1 loops it). Returns false when it does not play.
	 */
	public boolean play (int count) {
		if (MahjongGame.soundLevel <= 0) {
			return false;
		}
		Logger.log("play", name);
		try {
			if (count != -1 && effect != null) effect.close();
			player = GameCanvas.createPlayer(name);
			if (count != -1) effect = player;
			player.setLoopCount(count);
			player.start();
			return true;
		} catch (Throwable e) {
			player = null;
			return false;
		}
	}
	
	public void stop () {
		try {
			if (player != null) player.close();
		} catch (Throwable e) {
		}
		player = null;
	}
}
