/*
 * Converts a length typed by the user between metric, imperial and brick-based units, scales it by
 * a factor from 1 to 100, and shows a shortened result. Each press of calculate and each selection
 * on the unit, scale action or scale factor spinners reruns calculateUnits, which turns the input
 * into millimetres, applies the scale, converts to the output unit and records an "X to Y" label
 * through DBManager. Recent and shortcut buttons carry such labels, and tapping one moves both
 * unit spinners to the named units, which can trigger a new calculation through their listeners.
 * The recent buttons are static so DBManager can refresh them after a write.
 */
package pl.tordatra.legounitconverter;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Working value of a calculation, first in millimetres and then scaled; it is reset from the
     * input text on each run, so nothing carries over between runs.
     */
    double value;
    EditText input;
    TextView output;
    Spinner inputUnits;
    Spinner outputUnits;
    /**
     * These are static so that DBManager.addRecent can refresh the recent buttons through
     * getRecentButtons. They are assigned in onCreate and released in onDestroy.
     */
    static Button calculate;
    static Button recent1;
    static Button recent2;
    static Button recent3;
    static Button recent4;
    static Button recent5;
    static Button shortcut1;
    static Button shortcut2;
    static Button shortcut3;
    static Button shortcut4;
    static Button shortcut5;
    static Button swapButton;
    static LinearLayout recents;
    Spinner scaleActions;
    Spinner scaleUnits;
    private DBManager dbManager;


    /**
     * The theme is set before super.onCreate and setContentView so the inflated views use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        input = findViewById(R.id.input);
        input.setFilters(new InputFilter[]{ new MinMaxFilter("0", "1000000")});
        output = findViewById(R.id.output);
        calculate = findViewById(R.id.calculate);
        swapButton = findViewById(R.id.swapButton);
        recents = findViewById(R.id.recents);
        recent1 = findViewById(R.id.recent1);
        recent2 = findViewById(R.id.recent2);
        recent3 = findViewById(R.id.recent3);
        recent4 = findViewById(R.id.recent4);
        recent5 = findViewById(R.id.recent5);
        shortcut1 = findViewById(R.id.shortcut1);
        shortcut2 = findViewById(R.id.shortcut2);
        shortcut3 = findViewById(R.id.shortcut3);
        shortcut4 = findViewById(R.id.shortcut4);
        shortcut5 = findViewById(R.id.shortcut5);
        inputUnits = findViewById(R.id.inputUnits);
        outputUnits = findViewById(R.id.outputUnits);
        // Starts the output spinner on its second entry while input stays on its first, so the two
        // start on different units.
        outputUnits.setSelection(1);
        dbManager = new DBManager(this);
        // open must run before getRecentButtons, which reads through the database it opens, and
        // the static buttons above must already be assigned.
        dbManager.open();
        getRecentButtons(dbManager);

        calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculateUnits();

            }
        });
        inputUnits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                calculateUnits();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        outputUnits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                calculateUnits();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both positions are read before either is set, since setting the input spinner
                // first would lose its old position.
                int iSpinnerItem = inputUnits.getSelectedItemPosition();
                int oSpinnerItem = outputUnits.getSelectedItemPosition();
                inputUnits.setSelection(oSpinnerItem);
                outputUnits.setSelection(iSpinnerItem);
            }
        });
        scaleActions = findViewById(R.id.scaleActions);
        scaleActions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calculateUnits();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        scaleUnits = findViewById(R.id.scaleUnits);
        List<String> scaleUnitsList = new ArrayList<String>();
        // Factors 1 to 100 are stored as strings; calculateUnits parses the selected one back to a
        // double, so entries must stay numeric.
        for (int i = 1; i <= 100; i++) {
            scaleUnitsList.add(String.valueOf(i));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, scaleUnitsList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        scaleUnits.setAdapter(adapter);
        scaleUnits.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calculateUnits();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // All ten buttons share setSpinnersFromButtonName, and their text is the only data it
        // uses.
        recent1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpinnersFromButtonName(v);
            }
        });
        recent2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpinnersFromButtonName(v);
            }
        });
        recent3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpinnersFromButtonName(v);
            }
        });
        recent4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpinnersFromButtonName(v);
            }
        });
        recent5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpinnersFromButtonName(v);
            }
        });
        shortcut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpinnersFromButtonName(v);
            }
        });
        shortcut2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpinnersFromButtonName(v);
            }
        });
        shortcut3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpinnersFromButtonName(v);
            }
        });
        shortcut4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpinnersFromButtonName(v);
            }
        });
        shortcut5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpinnersFromButtonName(v);
            }
        });
    }

    /**
     * Does nothing while the input is empty, so the output and the recents list are left as they
     * were.
     */
    private void calculateUnits() {
        String inputValue = input.getText().toString();
        if (inputValue != null && !inputValue.equals("")) {
            this.value = Double.parseDouble(inputValue);
            String inputUnit = inputUnits.getSelectedItem().toString();
            String outputUnit = outputUnits.getSelectedItem().toString();
            // Each case gives millimetres per unit: a stud is 8, a plate 3.2, a brick 9.6, an
            // LDraw unit 8/20 = 0.4, a minifig 40, a baseplate 256. Example: 2 studs become 16. A
            // unit name matching no case leaves the typed number as it is, treated as millimetres.
            switch (inputUnit) {
                case "millimeters":
                    value = value;
                    break;
                case "centimeters":
                    value = value * 10;
                    break;
                case "meters":
                    value = value * 1000;
                    break;
                case "LDraw units":
                    value = value * 8 / 20;
                    break;
                case "studs":
                    value = value * 8;
                    break;
                case "stacked plates":
                    value = value * 3.2;
                    break;
                case "stacked bricks":
                    value = value * 9.6;
                    break;
                case "stacked minifigs":
                    value = value * 5 * 8;
                    break;
                case "small track links":
                    value = value * 8 * 13 / 15;
                    break;
                case "large track links":
                    value = value * 13;
                    break;
                case "feet":
                    value = value * 304.8;
                    break;
                case "inches":
                    value = value * 25.4;
                    break;
                case "32x32 baseplates":
                    value = value * 32 * 8;
                    break;
            }

            String scaleAction = scaleActions.getSelectedItem().toString();
            double scaleUnit = Double.parseDouble(scaleUnits.getSelectedItem().toString());
            // Factors come from the 1 to 100 list, so this is always true there; "divide" divides
            // and any other action multiplies. Example: 16 mm divided by 2 gives 8.
            if (scaleUnit > 0) {
                if (scaleAction.equals("divide")) {
                    this.value = this.value / scaleUnit;
                } else {
                    this.value = this.value * scaleUnit;
                }
            }
            // Continuing the example, 8 mm to stacked bricks is 8 / 9.6 = 0.8333333333333334,
            // which doubleToString shows as "0.83333".
            String outputValue = doubleToString(valueFromMm(this.value, outputUnit));
            output.setText(outputValue);
            // Each completed calculation, including one set off by a spinner change, records a
            // label; its " to " format is what setSpinnersFromButtonName splits on.
            dbManager.addRecent(inputUnit + " to " + outputUnit);
        }
    }

    /**
     * Inverse of the factors in calculateUnits, dividing by millimetres per unit; inches multiply
     * by 1/25.4. An unknown unit name gives 0.
     */
    private double valueFromMm(double value, String unitType) {
        double results;
        switch (unitType) {
            case "millimeters":
                results = value;
                break;
            case "centimeters":
                results = value / 10;
                break;
            case "meters":
                results = value / 1000;
                break;
            case "LDraw units":
                results = value * 20 / 8;
                break;
            case "studs":
                results = value / 8;
                break;
            case "stacked plates":
                results = value / 3.2;
                break;
            case "stacked bricks":
                results = value / 9.6;
                break;
            case "stacked minifigs":
                results = value / 5 / 8;
                break;
            case "small track links":
                results = value / 8 / 13 * 15;
                break;
            case "large track links":
                results = value / 13;
                break;
            case "feet":
                results = value / 304.8;
                break;
            case "inches":
                results = value * 0.03937007874015748;
                break;
            case "32x32 baseplates":
                results = value / 8 / 32;
                break;
            default:
                results = 0;
                break;
        }
        return results;
    }

    /**
     * Example: 12345.6789 becomes "12,345.678", since the whole part gets thousands commas and the
     * fraction is cut, not rounded, to three digits. 2500000.75 becomes "2.5M"; exactly 1000000 is
     * not above the limit and gives "1,000,000".
     */
    private String doubleToString(double value) {
        // Plain notation, so large and tiny values are not written in scientific form
        String plainValue = BigDecimal.valueOf(value).toPlainString();
        // A value such as 1.0E10 becomes "10000000000" with no point, so ".0" is added to make
        // sure the split below yields two parts.
        if (!plainValue.contains(".")) {
            plainValue = plainValue + ".0";
        }
        String[] results = plainValue.split("\\.");
        // If results are bigger than 1000000 they are shown in millions with "M", rounded to 2 decimal digits.
        if (Double.parseDouble(results[0]) > (1000000)) {
            results[0] = String.valueOf(Double.parseDouble(results[0]) / 1000000);
            results[0] = (double)Math.round(Double.parseDouble(results[0]) * 100)/100 + "M";
            // Drops the fraction portion, so "2.5M" is not followed by ".75".
            results[1] = "";
        } else {
            // The lookahead puts a comma after each digit followed by a multiple of three digits
            // up to the end, so "1234567" becomes "1,234,567".
            results[0] = results[0].replaceAll("(\\d)(?=(\\d{3})+$)", "$1,");
        }
        String fractionalPortion = results[1];
        // Values below 1 keep five fraction digits and others keep three, so small results such as
        // 0.00042 are not cut to zero.
        if (results[0].equals("0")) {
            if (fractionalPortion.length() > 5) {
                fractionalPortion = fractionalPortion.substring(0, 5);
            }
        } else {
            if (fractionalPortion.length() > 3) {
                fractionalPortion = fractionalPortion.substring(0, 3);
            }
        }
        // Removes trailing zeroes from fraction portion
        fractionalPortion = fractionalPortion.replaceAll("0*$","");
        if (fractionalPortion.isEmpty()) {
            return results[0];
        } else {
            return results[0] + "." + fractionalPortion;
        }
    }

    /**
     * Returns the first exact match or -1 when no entry matches.
     */
    private int getIndexOf(String[] array, String find){
        for(int i=0; i < array.length; i++){
            if (array[i].equals(find)){
                return i;
            }
        }
        return -1;
    }

    /**
     * The button text must contain " to "; with no separator the split gives one element and
     * reading index 1 throws.
     */
    private void setSpinnersFromButtonName(View view) {
        Button button = (Button)view;
        String[] buttonTokens = button.getText().toString().split(" to ");
        String inputUnitValue = buttonTokens[0];
        String outputUnitValue = buttonTokens[1];
        // An output written only as "baseplates" is mapped to the full name "32x32 baseplates".
        if (outputUnitValue.equals("baseplates")) {
            outputUnitValue = "32x32 baseplates";
        }
        // Labels must match entries of R.array.units exactly, and the found indexes are passed to
        // both spinners as they are.
        String[] unitsArray = getResources().getStringArray(R.array.units);
        int inputButtonPosition = getIndexOf(unitsArray, inputUnitValue);
        int outputButtonPosition = getIndexOf(unitsArray, outputUnitValue);
        inputUnits.setSelection(inputButtonPosition);
        outputUnits.setSelection(outputButtonPosition);
    }

    /**
     * Static so DBManager.addRecent can call it; the static fields must be set by onCreate first.
     * With an empty list nothing changes, and buttons past the list size keep their current text
     * and visibility.
     */
    public static void getRecentButtons(DBManager databaseManager) {
        List<String> recentData = databaseManager.getRecents();
        if (!recentData.isEmpty()) {
            recents.setVisibility(View.VISIBLE);
            if (recentData.size() > 0) {
                recent1.setText(recentData.get(0));
                recent1.setVisibility(View.VISIBLE);
            }
            if (recentData.size() > 1) {
                recent2.setText(recentData.get(1));
                recent2.setVisibility(View.VISIBLE);
            }
            if (recentData.size() > 2) {
                recent3.setText(recentData.get(2));
                recent3.setVisibility(View.VISIBLE);
            }
            if (recentData.size() > 3) {
                recent4.setText(recentData.get(3));
                recent4.setVisibility(View.VISIBLE);
            }
            if (recentData.size() > 4) {
                recent5.setText(recentData.get(4));
                recent5.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Closes the database before the static views are released.
        dbManager.close();
        // Releases the static views, so they do not keep this activity in memory, unless a newer
        // MainActivity has already taken them over.
        if (recents == findViewById(R.id.recents)) {
            calculate = swapButton = null;
            recent1 = recent2 = recent3 = recent4 = recent5 = null;
            shortcut1 = shortcut2 = shortcut3 = shortcut4 = shortcut5 = null;
            recents = null;
        }
        super.onDestroy();
    }

}
