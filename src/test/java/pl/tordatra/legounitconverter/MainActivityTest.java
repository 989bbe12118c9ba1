/*
 * Robolectric tests that drive MainActivity the way a user would and check what it shows and
 * stores. Before every test a fresh activity is set up. The tests pick units through the spinners,
 * type into the input field and click buttons, then read the output text, the recent-conversion
 * buttons or the recents stored through DBManager. The helpers idle the main looper after every
 * selection or click, so queued listener work has finished before anything is asserted.
 */
package pl.tordatra.legounitconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume so its views exist; the
        // controller is kept so the restart test can tear this activity down.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Selects every position whose item equals the text, so with duplicates the last match wins
     * and an unknown item leaves the spinner unchanged.
     */
    private void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) {
                spinner.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> storedRecents() {
        // Opens its own DBManager and closes it after reading, so the check sees what was written
        // to storage rather than what the buttons display.
        DBManager dbManager = new DBManager(activity).open();
        List<String> recents = dbManager.getRecents();
        dbManager.close();
        return recents;
    }

    /** Types a value, chooses both units, presses Calculate and returns the output. */
    private String convert(String value, String inputUnit, String outputUnit) {
        select(activity.inputUnits, inputUnit);
        select(activity.outputUnits, outputUnit);
        activity.input.setText(value);
        tap(MainActivity.calculate);
        return activity.output.getText().toString();
    }

    @Test
    public void startShowsTheConverterScreen() {
        assertNotNull(activity.getSupportActionBar());
        assertEquals(13, activity.inputUnits.getCount());
        assertEquals("32x32 baseplates", activity.inputUnits.getItemAtPosition(12));
        assertEquals(1, activity.outputUnits.getSelectedItemPosition());
        assertEquals(100, activity.scaleUnits.getCount());
        assertEquals("1", activity.scaleUnits.getItemAtPosition(0));
        assertEquals("100", activity.scaleUnits.getItemAtPosition(99));
    }

    @Test
    public void convertGoesThroughMillimeters() {
        // Both cases imply 8 mm per stud: 10 studs is 80 mm, and 1 m is 1000 mm / 8 = 125 studs.
        assertEquals("80", convert("10", "studs", "millimeters"));
        assertEquals("125", convert("1", "meters", "studs"));
    }

    @Test
    public void scaleChangeRecalculates() {
        convert("10", "studs", "studs");
        // The output stays at 10 studs until the scale changes, with no Calculate press: dividing
        // by 2 gives 5, and switching to multiply with the same 2 gives 20.
        select(activity.scaleActions, "divide");
        select(activity.scaleUnits, "2");
        assertEquals("5", activity.output.getText().toString());
        select(activity.scaleActions, "multiply");
        assertEquals("20", activity.output.getText().toString());
    }

    @Test
    public void swapExchangesUnitsAndOutputFollows() {
        convert("1", "meters", "studs");
        tap(MainActivity.swapButton);
        assertEquals("studs", activity.inputUnits.getSelectedItem());
        assertEquals("meters", activity.outputUnits.getSelectedItem());
        // The swap also recalculates: 1 stud is 8 mm, which is 8 / 1000 = 0.008 m.
        assertEquals("0.008", activity.output.getText().toString());
    }

    @Test
    public void inputFilterKeepsNumbersFromZeroToAMillion() {
        activity.input.setText("12.5");
        assertEquals("12.5", activity.input.getText().toString());
        activity.input.setText("200000");
        // "2000000" would be over a million, so the appended digit is refused. "200000." still
        // parses and is kept, but a second dot makes "200000..", which does not parse and is
        // refused. Clearing leaves empty text, which the filter allows.
        activity.input.getText().append("0");
        assertEquals("200000", activity.input.getText().toString());
        activity.input.getText().append(".");
        activity.input.getText().append(".");
        assertEquals("200000.", activity.input.getText().toString());
        activity.input.getText().clear();
        assertEquals("", activity.input.getText().toString());
    }

    @Test
    public void emptyInputLeavesOutputAlone() {
        convert("10", "studs", "millimeters");
        activity.input.setText("");
        tap(MainActivity.calculate);
        // Pressing Calculate with an empty field keeps the previous result of 80.
        assertEquals("80", activity.output.getText().toString());
    }

    @Test
    public void outputIsFormattedForDisplay() {
        // Expected results: 1000 m is one million mm, shown with grouping; 999999.5 in is
        // 25,399,987.3 mm, shown as 25.4M; 1 mm is 0.03937 in.
        for (String[] c : Arrays.asList(
                new String[]{"1000", "meters", "millimeters", "1,000,000"},
                new String[]{"999999.5", "inches", "millimeters", "25.4M"},
                new String[]{"1", "millimeters", "inches", "0.03937"},
                new String[]{"100", "millimeters", "inches", "3.937"})) {
            assertEquals(c[0] + " " + c[1], c[3], convert(c[0], c[1], c[2]));
        }
    }

    // Recent conversions and shortcuts

    @Test
    public void recentsAreKeptAcrossARestart() {
        convert("10", "studs", "meters");
        assertEquals("studs to meters", MainActivity.recent1.getText().toString());

        // After this restart the recent can only come back from storage, because the new activity
        // starts with fresh views.
        controller.pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, MainActivity.recents.getVisibility());
        assertEquals(View.VISIBLE, MainActivity.recent1.getVisibility());
        assertEquals("studs to meters", MainActivity.recent1.getText().toString());
    }

    @Test
    public void recentButtonSetsBothUnits() {
        convert("10", "studs", "meters");
        select(activity.inputUnits, "feet");
        // Choosing feet on its own records "feet to meters" as the newest pair, which moves the
        // earlier pair to the second button.
        assertEquals("studs to meters", MainActivity.recent2.getText().toString());

        tap(MainActivity.recent2);
        assertEquals("studs", activity.inputUnits.getSelectedItem());
        assertEquals("meters", activity.outputUnits.getSelectedItem());
        // 10 studs is 80 mm, which is 0.08 m.
        assertEquals("0.08", activity.output.getText().toString());
    }

    @Test
    public void shortcutSetsBothUnitsWithBaseplates() {
        activity.input.setText("10");
        tap(MainActivity.shortcut5);
        assertEquals("meters", activity.inputUnits.getSelectedItem());
        assertEquals("32x32 baseplates", activity.outputUnits.getSelectedItem());
        // 10 m is 10000 mm, or 1250 studs; divided by 32 that gives 39.0625, which is expected as
        // 39.062.
        assertEquals("39.062", activity.output.getText().toString());
    }

    @Test
    public void onlyTheFiveNewestAreKept() {
        activity.input.setText("10");
        // Every unit change is expected to add a recent against the default output, centimeters.
        // Of the six pairs, five are kept with the newest first, so "meters to centimeters" drops
        // out.
        for (String unit : Arrays.asList("meters", "LDraw units", "studs", "stacked plates", "stacked bricks", "feet")) {
            select(activity.inputUnits, unit);
        }
        assertEquals(Arrays.asList("feet to centimeters", "stacked bricks to centimeters",
                "stacked plates to centimeters", "studs to centimeters", "LDraw units to centimeters"), storedRecents());
        assertEquals("LDraw units to centimeters", MainActivity.recent5.getText().toString());
    }

    @Test
    public void aRepeatOfTheNewestIsNotStoredAgain() {
        convert("10", "studs", "meters");
        tap(MainActivity.calculate);
        // Calculating the same pair again must not add a second entry.
        assertEquals(Arrays.asList("studs to meters"), storedRecents());
    }
}
