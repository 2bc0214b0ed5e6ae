/*
 * Checks two Validator rules. A username may use only letters, digits and underscores, so a space
 * or "!" fails it. An email needs a local part and a domain with a dot.
 */
package com.dalralix.zombiesrun2.utils.text;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidatorTest {

    @Test
    public void zombieLinkUsernamesTakeLettersNumbersAndUnderscoresOnly() {
        assertTrue(Validator.INSTANCE.isValidZombieLinkUsername("Runner_5"));
        assertFalse(Validator.INSTANCE.isValidZombieLinkUsername("runner 5!"));
    }

    @Test
    public void emailAddressesNeedALocalPartAndADottedDomain() {
        assertTrue(Validator.INSTANCE.isEmailAddress("runner5@example.com"));
        assertFalse(Validator.INSTANCE.isEmailAddress("runner5@example"));
    }
}
