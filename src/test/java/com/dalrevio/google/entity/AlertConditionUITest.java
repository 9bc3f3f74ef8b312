/*
 * Tests AlertConditionUI's round trip through AlertCondition and its value rules. For every
 * trigger type and every listed condition it builds a main and an additional condition and turns
 * the additional one back into a UI model. validateCondition is checked on values of different
 * lengths for several types and conditions.
 */
package com.dalrevio.google.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AlertConditionAdapter;

@RunWith(RobolectricTestRunner.class)
public class AlertConditionUITest {

    /** What the editor stores for each alert type and listed condition reopens as the same choice. */
    @Test
    public void everyChoiceOfTheEditorReopensAsTheSameChoice() {
        // The number of conditions per type comes from the string array at
        // conditionArrayIds[type], so a new array entry extends the test without code changes.
        for (int type = 0; type < AlertConditionUI.triggerTypes.length; type++) {
            AlertCondition main = new AlertConditionUI(type, "ABC", 0).createMainAlertCondition();
            assertEquals(type, main.getTriggerType());
            int choices = RuntimeEnvironment.getApplication().getResources().getStringArray(AlertConditionAdapter.conditionArrayIds[type]).length;
            for (int choice = 0; choice < choices; choice++) {
                AlertConditionUI reopened = new AlertConditionUI(type, "LHR", choice).createAdditionalAlertCondition()
                        .createAlertConditionUI(main.getType());
                // The "type/choice" message names the pair that failed.
                assertEquals(type + "/" + choice, type, reopened.getType());
                assertEquals(type + "/" + choice, choice, reopened.getCondition());
                assertEquals("LHR", reopened.getValue());
            }
        }
    }

    @Test
    public void airlinesAndDestinationsNeedThreeCharactersOtherValuesOne() {
        // An empty value always fails. Type 1 with condition 2 and type 3 need three characters,
        // so "LH" and "BA" fail, while other values pass with fewer ("5", "B7").
        assertFalse(new AlertConditionUI(1, "", 0).validateCondition());
        assertTrue(new AlertConditionUI(1, "5", 0).validateCondition());      // altitude
        assertFalse(new AlertConditionUI(1, "LH", 2).validateCondition());    // destination
        assertTrue(new AlertConditionUI(1, "LHR", 2).validateCondition());
        assertFalse(new AlertConditionUI(3, "BA", 0).validateCondition());    // airline
        assertTrue(new AlertConditionUI(2, "B7", 0).validateCondition());     // aircraft type
    }
}
