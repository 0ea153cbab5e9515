/*
 * Builds a scrolling form inside a dialog for entering a private place: a name, latitude,
 * longitude, radius and one optional attribute. Text watchers on the four required fields keep the
 * Save button enabled only while all four hold text. A click parses the fields into a Place with a
 * circular geofence and hands it to the connector, whose callback dismisses the dialog on success
 * and on failure; input that cannot be parsed shows a toast instead.
 */
package com.dorrizo.usercontext.plugin.debug;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dorrizo.usercontext.Callback;
import com.dorrizo.usercontext.ContextPlaceConnector;
import com.dorrizo.usercontext.protocol.GeoFenceCircle;
import com.dorrizo.usercontext.protocol.Place;
import com.dorrizo.usercontext.protocol.PlaceAttributes;
import com.dorrizo.usercontext.view.privateapi.ContextDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * A view for adding a new private place.
 */
public class AddNewPrivatePlace  extends LinearLayout {

    private EditText placeNameInput;
    private EditText latitudeInput;
    private EditText longitudeInput;
    private EditText radiusInput;
    private EditText attributeNameInput;
    private EditText attributeValueInput;
    /**
     * Created after the inputs, but read by their watchers, so it must exist before any watched
     * field's text changes.
     */
    private Button saveButton;

    public AddNewPrivatePlace(final Context context, final ContextPlaceConnector contextPlaceConnector, final ContextDialog contextDialog) {

        super(context);
        // A dialog window with these flags keeps focus away from its text fields and the soft
        // keyboard does not come up; clearing both lets the user type into the form.
        contextDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        final TypedValue typedValue = new TypedValue();

        // Resolves the theme's colorBackground and loads it through its resource id, so the form
        // is painted with the theme's background color.
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, typedValue, true);

        int color = getResources().getColor(typedValue.resourceId);
        setBackgroundColor(color);

        this.setOrientation(LinearLayout.VERTICAL);

        // These create the fields that the watchers and the layout below use, with the save button
        // last; no text is set during construction, so no watcher runs before saveButton exists.
        initializePlaceNameInputField(context);

        initializeLatitudeInputField(context);

        initializeLongitudeInputField(context);

        initializeRadiusInputField(context);

        initializeAttributeNameInputField(context);

        initializeAttributeValueInputField(context);

        initializeSaveButton(context, contextPlaceConnector, contextDialog);

        final LinearLayout attributesView = new LinearLayout(context);
        attributesView.setOrientation(VERTICAL);
        attributesView.addView(placeNameInput);
        attributesView.addView(latitudeInput);
        attributesView.addView(longitudeInput);
        attributesView.addView(radiusInput);
        attributesView.addView(attributeNameInput);
        attributesView.addView(attributeValueInput);
        attributesView.addView(saveButton);

        // ScrollView holds a single child, so every row goes into one vertical layout that scrolls
        // when the keyboard leaves too little room.
        final ScrollView scrollView = new ScrollView(context);
        scrollView.addView(attributesView);
        this.addView(scrollView);

    }

    private void initializeSaveButton(Context context, final ContextPlaceConnector contextPlaceConnector,
            final ContextDialog contextDialog) {

        saveButton = new Button(context);
        saveButton.setText("Save");
        // Starts disabled because every required field begins empty; the watchers enable it once
        // all four have text.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                handleSaveButtonClick(contextPlaceConnector, contextDialog);
            }
        });
    }

    private void handleSaveButtonClick(final ContextPlaceConnector contextPlaceConnector,
            final ContextDialog contextDialog) {

        final Place place = new Place();
        final GeoFenceCircle geoFence = new GeoFenceCircle();

        place.setPlaceName(placeNameInput.getText().toString());

        final Map<String, String> placeAttributeList = new HashMap<String, String>();

        final String latitudeStr = latitudeInput.getText().toString();
        final String longitudeStr = longitudeInput.getText().toString();
        final String radiusStr = radiusInput.getText().toString();
        // Double.valueOf on a lone "-" or ".", which the signed decimal keyboard allows, or
        // Integer.valueOf on a radius such as 99999999999 that overflows int, throws
        // NumberFormatException and ends in the toast below; an exception thrown by createPlace
        // during the call lands there too.
        try {
        // Holds at most one attribute. If both attribute fields are left blank, the map stays
        // empty.
        if (!isInputFieldEmpty(attributeNameInput.getText().toString())
                || !isInputFieldEmpty(attributeValueInput.getText().toString())) {
            // Either field alone is enough: name "floor" with a blank value stores "floor" mapped
            // to "", and a blank name with value "3" stores the key "" mapped to "3".
            placeAttributeList.put(attributeNameInput.getText().toString(), attributeValueInput.getText().toString());
        }
        place.setPlaceAttributes(new PlaceAttributes(placeAttributeList));

        // An empty field becomes 0 instead of reaching the parser; text "-12.5" becomes -12.5.
        geoFence.setLatitude((isInputFieldEmpty(latitudeStr)) ? 0 : Double.valueOf(latitudeStr));
        geoFence.setLongitude((isInputFieldEmpty(longitudeStr)) ? 0: Double.valueOf(longitudeStr));
        geoFence.setRadius((isInputFieldEmpty(radiusStr)) ? 0 : Integer.valueOf(radiusStr));
        place.setGeoFence(geoFence);

        // Checked again at click time; if a required field is empty the place is not sent and no
        // message appears.
        if (areAllRequiredFieldsNotEmpty()) {

            createPlace(contextPlaceConnector, contextDialog, place);
        }
        } catch (Exception e) {

            Toast.makeText(getContext(), "Invalid input values", Toast.LENGTH_SHORT).show();
        }
    }

    private void createPlace(final ContextPlaceConnector contextPlaceConnector,
            final ContextDialog contextDialog,
            final Place place) {

        // Both outcomes dismiss the dialog, so after a failure the form closes and only a toast
        // with the callback's message remains.
        final Callback<Place> serviceCallback = new Callback<Place>() {

            @Override
            public void success(final Place responseObject) {

                contextDialog.dismiss();
            }

            @Override
            public void failure(final int responseCode, final String responseMessage) {

                contextDialog.dismiss();
                Toast.makeText(getContext(), responseMessage, Toast.LENGTH_SHORT).show();
            }
        };

        contextPlaceConnector.createPlace(place, serviceCallback);
    }

    private void initializeAttributeValueInputField(final Context context) {

        attributeValueInput = new EditText(context);
        attributeValueInput.setHint("Enter attribute value");
    }

    private void initializeAttributeNameInputField(final Context context) {

        attributeNameInput = new EditText(context);
        attributeNameInput.setHint("Enter attribute name");
    }

    private void initializeRadiusInputField(final Context context) {

        radiusInput = new EditText(context);
        radiusInput.setHint("Enter radius");
        // Plain number input accepts digits only, so no sign or decimal point can be typed and
        // Integer.valueOf fails here only on overflow.
        radiusInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        updateSaveButtonStateOnTextChange(radiusInput);
    }

    /**
     * Each change in the watched field rechecks all four required fields, not just this one, so
     * clearing any of them disables Save again. Only the name, latitude, longitude and radius
     * fields get a watcher; attribute edits never change the button.
     */
    private void updateSaveButtonStateOnTextChange(final EditText targetInputField) {

        final TextWatcher watcher = new TextWatcher() {

            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                saveButton.setEnabled(areAllRequiredFieldsNotEmpty());
            }

            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}
            public void afterTextChanged(final Editable s) {}
        };

        targetInputField.addTextChangedListener(watcher);
    }

    private void initializeLongitudeInputField(final Context context) {

        longitudeInput = new EditText(context);
        longitudeInput.setHint("Enter longitude");
        // Signed decimal input permits values like -0.5, but also a lone "-" or ".", which fail
        // parsing when Save is pressed.
        longitudeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        updateSaveButtonStateOnTextChange(longitudeInput);
    }

    private void initializeLatitudeInputField(final Context context) {
        latitudeInput = new EditText(context);
        latitudeInput.setHint("Enter latitude");
        latitudeInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        updateSaveButtonStateOnTextChange(latitudeInput);
    }

    private void initializePlaceNameInputField(final Context context) {

        placeNameInput = new EditText(context);
        placeNameInput.setHint("Enter Place Name");
        updateSaveButtonStateOnTextChange(placeNameInput);
    }

    /**
     * True only when name, latitude, longitude and radius all hold some text; a single space
     * counts as text, so a name of " " still enables Save.
     */
    private boolean areAllRequiredFieldsNotEmpty() {
        return ((!isInputFieldEmpty(latitudeInput.getText().toString())
                && (!isInputFieldEmpty(longitudeInput.getText().toString()))) && !isInputFieldEmpty(placeNameInput.getText().toString()))
                && !isInputFieldEmpty(radiusInput.getText().toString());
    }

    /**
     * Exact comparison with the empty string: nothing is trimmed, and a null argument gives false.
     */
    private boolean isInputFieldEmpty(String s) {
        return "".equals(s);
    }
}
