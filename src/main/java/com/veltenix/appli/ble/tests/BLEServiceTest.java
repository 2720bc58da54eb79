package com.veltenix.appli.ble.tests;

import com.veltenix.appli.ble.BLEService;

import java.util.ArrayList;

import junit.framework.TestCase;

public class BLEServiceTest extends TestCase {

    private final String EOT = Character.toString('\u0004');

    public void testSplitText() throws Exception {
        ArrayList<String> expected = new ArrayList<>();
        expected.add(EOT);
        assertEquals(expected, BLEService.splitText("", 4));

        expected = new ArrayList<>();
        expected.add("1" + EOT);
        assertEquals(expected, BLEService.splitText("1", 4));

        expected = new ArrayList<>();
        expected.add("12" + EOT);
        assertEquals(expected, BLEService.splitText("12", 4));

        expected = new ArrayList<>();
        expected.add("123" + EOT);
        assertEquals(expected, BLEService.splitText("123", 4));

        expected = new ArrayList<>();
        expected.add("1234");
        expected.add(EOT);
        assertEquals(expected, BLEService.splitText("1234", 4));

        expected = new ArrayList<>();
        expected.add("1234");
        expected.add("5" + EOT);
        assertEquals(expected, BLEService.splitText("12345", 4));

        expected = new ArrayList<>();
        expected.add("1234");
        expected.add("5678");
        expected.add(EOT);
        assertEquals(expected, BLEService.splitText("12345678", 4));

        expected = new ArrayList<>();
        expected.add("1234");
        expected.add("5678");
        expected.add("9" + EOT);
        assertEquals(expected, BLEService.splitText("123456789", 4));

        expected = new ArrayList<>();
        expected.add("1234");
        expected.add("5678");
        expected.add("90" + EOT);
        assertEquals(expected, BLEService.splitText("1234567890", 4));

        expected = new ArrayList<>();
        expected.add("1234");
        expected.add("5678");
        expected.add("901" + EOT);
        assertEquals(expected, BLEService.splitText("12345678901", 4));

        expected = new ArrayList<>();
        expected.add("1234");
        expected.add("5678");
        expected.add("9012");
        expected.add(EOT);
        assertEquals(expected, BLEService.splitText("123456789012", 4));
    }

}
