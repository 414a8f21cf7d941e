/*
 * Checks DataBaseDao's device table in one Robolectric test. A saved device reads back with the
 * name, type and code it was given, plus a sensitivity of 3 and an alarm of "Ariel.ogg" that it
 * was not given, and a soft delete hides it from lookups and lists. Saving the same address again
 * must bring back the one old row with the level set before deletion.
 */
package com.solrerel.voice.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrerel.voice.entity.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseDaoTest {

    @Test
    public void savedDeviceReadsBackWithDefaultsAndSoftDeleteHidesIt() {
        DataBaseDao dao = new DataBaseDao(RuntimeEnvironment.getApplication());
        dao.saveDevice("Tag", "AA:BB:CC:DD:EE:01", 2, 7, "C1");

        Device device = dao.getDevice("AA:BB:CC:DD:EE:01");
        assertEquals("Tag", device.getDevName());
        assertEquals(2, device.getDevType());
        assertEquals("C1", device.getDevCode());
        // saveDevice takes no sensitivity or alarm, so the saved row must hold these two values on
        // its own.
        assertEquals(3, device.getSensitivityLevel());
        assertEquals("Ariel.ogg", device.getAlarmPath());
        assertEquals(1, dao.getAllDevices().size());

        // This level is set before the delete, so the revived row below must still carry 5 and not
        // the 1 set while deleted.
        dao.setSensitivityLevel(5, "AA:BB:CC:DD:EE:01");
        dao.markDeviceDeleted("AA:BB:CC:DD:EE:01");
        assertFalse(dao.isDeviceExists("AA:BB:CC:DD:EE:01"));
        assertEquals(0, dao.getAllDevices().size());

        // A deleted device takes no settings; saving it again brings the old row back, with its
        // earlier settings, instead of inserting a second one.
        dao.setSensitivityLevel(1, "AA:BB:CC:DD:EE:01");
        dao.saveDevice("Tag 2", "AA:BB:CC:DD:EE:01", 2, 7, "C1");
        assertTrue(dao.isDeviceExists("AA:BB:CC:DD:EE:01"));
        assertEquals(1, dao.getAllDevices().size());
        Device revived = dao.getDevice("AA:BB:CC:DD:EE:01");
        assertEquals("Tag 2", revived.getDevName());
        assertEquals(5, revived.getSensitivityLevel());
    }
}
