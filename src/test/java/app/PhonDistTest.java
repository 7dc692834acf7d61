/*
 * Pins the scores of the native phondist_utf distance. Case is ignored, also for Ö and Ä. Swapping
 * close letters such as b and p, or e and ä, costs 5, while other swaps, an accent, or one added
 * or dropped letter cost 10. So bil to bilar costs 20, and sel to selfie costs 30.
 */
package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import utils.NativeLib;

public class PhonDistTest
{
    private final NativeLib lib = new NativeLib();

    @Test
    public void distanceRules()
    {
        assertEquals(0, lib.phondist_utf("bil", "bil"));
        assertEquals(0, lib.phondist_utf("BIL", "bil"));
        assertEquals(0, lib.phondist_utf("ÖGA", "öga"));
        assertEquals(5, lib.phondist_utf("bil", "pil"));
        assertEquals(5, lib.phondist_utf("sel", "säl"));
        assertEquals(5, lib.phondist_utf("Sel", "SÄL"));
        assertEquals(10, lib.phondist_utf("sel", "sil"));
        assertEquals(10, lib.phondist_utf("ide", "idé"));
        assertEquals(10, lib.phondist_utf("bil", "bi"));
        assertEquals(10, lib.phondist_utf("", "a"));
        assertEquals(20, lib.phondist_utf("bil", "bilar"));
        assertEquals(30, lib.phondist_utf("sel", "selfie"));
    }
}
