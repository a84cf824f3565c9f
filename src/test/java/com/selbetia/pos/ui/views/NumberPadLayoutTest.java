package com.selbetia.pos.ui.views;

import static org.junit.Assert.assertEquals;

import com.tmobile.pospro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NumberPadLayoutTest {

    private NumberPadLayout pad;
    private final List<Integer> pressed = new ArrayList<>();

    @Before
    public void setUp() {
        pad = new NumberPadLayout(RuntimeEnvironment.getApplication());
        pad.setOnNumberPadClickListener(new NumberPadLayout.OnNumberPadClickListener() {
            @Override
            public void onNumberPadClick(int value) {
                pressed.add(value);
            }
        });
    }

    private void press(int id) {
        pad.findViewById(id).performClick();
    }

    @Test
    public void keysSendDigitsAndTheCodesForDoubleZeroDeleteAndEnter() {
        press(R.id.number_pad_7);
        press(R.id.number_pad_0);
        press(R.id.number_pad_double_zero);
        press(R.id.number_pad_delete);
        press(R.id.number_pad_enter);

        assertEquals(Arrays.asList(7, 0, NumberPadLayout.DOUBLE_ZERO, NumberPadLayout.DELETE, NumberPadLayout.ENTER), pressed);
    }

    @Test
    public void disabledEntryDropsPressesUntilEnabledAgain() {
        pad.disableEntry();
        press(R.id.number_pad_5);
        pad.enableEntry();
        press(R.id.number_pad_6);

        assertEquals(Arrays.asList(6), pressed);
    }
}
