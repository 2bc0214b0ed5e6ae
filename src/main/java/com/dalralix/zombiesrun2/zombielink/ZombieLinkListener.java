package com.dalralix.zombiesrun2.zombielink;

import com.dalralix.zombiesrun1.orm.models.Player;

import org.json.JSONObject;

/**
 * Listeners for {@link ZombieLinkService} must implement this interface.
 */
public interface ZombieLinkListener {

    /**
     * Called whenever {@link ZombieLinkService}'s internal state changes.
     * @param newState
     */
    public void onZombieLinkStateChange(ZombieLinkService.ZombieLinkState newState);

    /**
     * Called whenever {@link ZombieLinkService} encounters an error while attempting
     * to communicate with ZombieLink.
     * @param errorCode
     * @param message
     */
    public void onZombieLinkError(ZombieLinkService.ZombieLinkError errorCode, String message);

    /**
     * Called by {@link ZombieLinkService} when a registration operation has been
     * completed locally and is successful. When the user successfully creates
     * an account using {@link ZombieLinkService#startRegistration(String, String, String)},
     * the user is sent a confirmation email and this callback is run. The ZombieLinkService
     * remains in NOT_LOGGED_IN state until the registration has been confirmed. Begin another
     * login attempt using {@link ZombieLinkService#startLogIn(String, String)} in order to check
     * whether the registration has been successfully confirmed.
     */
    public void onZombieLinkRegistrationSuccess();

    /**
     * Called by {@link ZombieLinkService} when the base state and the local device's state are
     * in conflict. The player must choose a base state using the options provided.
     *
     * @param player the player
     * @param playerjson the ZombieLink player state
     */
    public void onZombieLinkStateConflict(Player player, JSONObject playerjson);


}
