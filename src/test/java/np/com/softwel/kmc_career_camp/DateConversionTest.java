/*
 * Checks DateConversion.toBS on fixed Gregorian dates given as year, 1-based month and day,
 * expecting yyyy/MM/dd Bikram Sambat strings on both sides of a new year: 2024-04-12 closes 2080
 * and 2024-04-13 opens 2081.
 */
package np.com.softwel.kmc_career_camp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateConversionTest {

    @Test
    public void toBSGivesTheDatesOfTheBikramSambatCalendar() {
        DateConversion conversion = new DateConversion();
        assertEquals("2000/09/17", conversion.toBS(1944, 1, 1));
        assertEquals("2080/01/01", conversion.toBS(2023, 4, 14));
        assertEquals("2080/12/30", conversion.toBS(2024, 4, 12));
        assertEquals("2081/01/01", conversion.toBS(2024, 4, 13));
        assertEquals("2083/09/01", conversion.toBS(2026, 12, 16));
    }
}
