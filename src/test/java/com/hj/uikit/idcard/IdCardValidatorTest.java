package com.hj.uikit.idcard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardValidatorTest {

    @Test
    public void acceptsNumbersWithTheRightCheckDigitIncludingX() {
        assertTrue(IdCardValidator.isValid("11010519491231002X"));
        assertTrue(IdCardValidator.isValid("11010519491231002x"));
        assertTrue(IdCardValidator.isValid("440301199003071230"));
    }

    @Test
    public void rejectsWrongCheckDigitRegionDateOrShape() {
        assertFalse(IdCardValidator.isValid("110105194912310021"));  // check digit should be X
        assertFalse(IdCardValidator.isValid("440301199003071231"));
        assertFalse(IdCardValidator.isValid("990105194912310023"));  // no province 99
        assertFalse(IdCardValidator.isValid("110105194902310026"));  // 31 February
        assertFalse(IdCardValidator.isValid("110105210001010023"));  // born in 2100
        assertFalse(IdCardValidator.isValid("11010519491231002"));   // 17 characters
        assertFalse(IdCardValidator.isValid(null));
    }
}
