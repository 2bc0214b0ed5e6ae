/*
 * Plays zombie groans from app assets with two MediaPlayers: a looping groan and a one-shot caught
 * groan. The constructor starts the looping groan at the given volume, and setLoopVolume adjusts
 * it. When the caught groan completes, the GroanListener is told and shutDown releases both
 * players, after which the instance holds no players.
 */
package com.dalralix.zombiesrun2.game.mechanics.chase;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.dalralix.zombiesrun.R;

import java.io.FileDescriptor;
import java.io.IOException;

public class Groaner implements MediaPlayer.OnCompletionListener {

	private static final String TAG = "Groaner";

	private static final boolean debugLog = false;

	private Context mContext;

	private MediaPlayer mLoopingPlayer;

	private MediaPlayer mCaughtPlayer;

	private GroanListener mGroanListener;

	public Groaner(Context context, float groanVolume) {

		mLoopingPlayer = new MediaPlayer();
		mCaughtPlayer = new MediaPlayer();
		mContext = context;

		if (preparePlayer(mLoopingPlayer, R.string.looping_groan)) {
			mLoopingPlayer.setLooping(true);
			mLoopingPlayer.setVolume(groanVolume, groanVolume);
			try {
				mLoopingPlayer.start();
			} catch (IllegalStateException e) {
				Log.e(TAG, "Failed to start looping groan sound.");
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		if (mp == mCaughtPlayer) {
			if (mGroanListener != null) {
				mGroanListener.onPlayerCaughtGroanCompleted();
			}
		}

		shutDown();
	}

	public void setLoopVolume(float groanVolume) {
		mLoopingPlayer.setVolume(groanVolume, groanVolume);
	}

	/**
	 * This is registered as completion listener only on the caught player, so onCompletion follows
	 * the one-shot groan; the looping player does not complete while looping.
	 */
	public void playCaughtGroan(GroanListener groanListener) {

		if (preparePlayer(mCaughtPlayer, R.string.caught_groan)) {
			try {
				mGroanListener = groanListener;
				mCaughtPlayer.setOnCompletionListener(this);
				mCaughtPlayer.start();
			} catch (IllegalStateException e) {
				Log.e(TAG, "Failed to start groan when player was caught.");
			}
		}
	}

	public void shutDown() {

		shutDownPlayer(mCaughtPlayer);
		shutDownPlayer(mLoopingPlayer);
		mCaughtPlayer = null;
		mLoopingPlayer = null;
	}

	/**
	 * The asset name comes from a string resource, and the descriptor's offset and length locate
	 * the sound within the asset file. The descriptor is closed once the data source is set,
	 * before prepare. Returns false only on IOException, leaving the player unprepared.
	 */
	private boolean preparePlayer(MediaPlayer player, int fileID) {

		boolean result = false;

		try {
			String fileName = mContext.getString(fileID);

			AssetFileDescriptor assetFileDescriptor = mContext.getAssets()
					.openFd(fileName);
			try {
				FileDescriptor fd = assetFileDescriptor.getFileDescriptor();
				long start = assetFileDescriptor.getStartOffset();
				long length = assetFileDescriptor.getLength();

				player.setDataSource(fd, start, length);
			} finally {
				assetFileDescriptor.close();
			}
			player.prepare();

			result = true;

		} catch (IOException e) {
			Log.e(TAG, "Couldn't find sound file " + fileID + ".");
		}

		return result;
	}

	/**
	 * Stops a playing player before releasing it; null players, left by an earlier shutDown, are
	 * skipped.
	 */
	private void shutDownPlayer(MediaPlayer p) {
		if (p != null) {
			if (p.isPlaying()) {
				p.stop();
			}
			p.release();
		}
	}
}
