/*
 * Plays one bundled sound at a time for the page: play stops and releases the current player, then
 * opens, prepares and starts a new one, and player holds only a started player or null. Each
 * method locks the bridge, as page calls and the completion listener may arrive on different
 * threads.
 */
package jp.co.quadano.nihongonouryokukenteishiken2014;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.webkit.JavascriptInterface;

import java.io.IOException;

/**
 * The page's window._androidMediaPlayer: plays one sound bundled under assets/www/ at a time.
 */
public class MediaPlayerBridge {
	MainActivity activity;
	private MediaPlayer player;

	@JavascriptInterface
	public synchronized void play(String path) { //pathはwww/からの相対パス(例: sound/...)
		stop(); //再生中の曲は終わらせる
		MediaPlayer newPlayer = new MediaPlayer();
		try {
			AssetFileDescriptor file = activity.getAssets().openFd("www/" + path);
			newPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			newPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer finished) {
					synchronized (MediaPlayerBridge.this) {
						// A player that finishes after play has replaced it was already released
						// by stop, so only the current one may clear player.
						if (finished == player) {
							stop(); //再生が終わった曲を解放する
						}
					}
				}
			});
			newPlayer.prepare();
			newPlayer.start();
			player = newPlayer;
		} catch (IOException e) {
			newPlayer.release();
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public synchronized void stop() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	@JavascriptInterface
	public synchronized boolean isPlaying() {
		return player != null && player.isPlaying();
	}
}
