package com.dalralix.zombiesrun2.data.models.serialised;

import com.dalralix.zombiesrun2.fml.FMLAnalyser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An overnight gift of supplies from a character, read from the raw gifts resource:
 * {"code", "quantity", "message", "character", "can_receive_jfml"}. can_receive_jfml is the FML
 * rule that says whether the player can be given it.
 */
public class Gift {

	private String giftCode;
	private int quantity;
	private String message;
	private String character;
	private String canReceive;
	private FMLAnalyser giftAnalyser;

	public Gift(JSONObject json) throws JSONException {
		giftCode = json.getString("code");
		quantity = json.getInt("quantity");
		message = json.getString("message");
		character = json.getString("character");
		canReceive = json.getString("can_receive_jfml");
	}

	public String getGiftCode() {
		return giftCode;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getMessage() {
		return message;
	}

	public String getCharacter() {
		return character;
	}

	public String getCanReceive() {
		return canReceive;
	}

	/**
	 * The analyser that found the gift receivable.
	 */
	public void setGiftAnalyser(FMLAnalyser giftAnalyser) {
		this.giftAnalyser = giftAnalyser;
	}
}
