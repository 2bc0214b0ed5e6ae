/*
 * Receives start and end notices for spoken text, keyed by the spoken token.
 */
package com.dalralix.zombiesrun2.utils.speech;

public interface OnSpeechEventListener {
	void onSpeechStarted(String token);
	void onSpeechEnded(String token);
}
