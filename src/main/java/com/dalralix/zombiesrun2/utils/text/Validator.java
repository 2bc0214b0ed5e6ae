package com.dalralix.zombiesrun2.utils.text;

import java.util.regex.Pattern;

/**
 * Enum singleton with the text rules of ZombieLink registration.
 */
public enum Validator {
    INSTANCE;

    // letters, numbers and underscores; the 3-character minimum is checked by the caller
    private static final Pattern ZOMBIELINK_USERNAME = Pattern.compile("[A-Za-z0-9_]*");
    // local part @ domain with at least one dot, e.g. runner@example.com
    private static final Pattern EMAIL_ADDRESS = Pattern.compile(
            "[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    public boolean isValidZombieLinkUsername(String username) {
        return ZOMBIELINK_USERNAME.matcher(username).matches();
    }

    public boolean isEmailAddress(String address) {
        return EMAIL_ADDRESS.matcher(address).matches();
    }
}
