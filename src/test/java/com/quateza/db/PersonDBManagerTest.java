package com.quateza.db;

import com.quateza.bean.PersonBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The person table keeps one row: save, save again (update), read, delete. */
@RunWith(RobolectricTestRunner.class)
public class PersonDBManagerTest {

    @Test
    public void keepsOnePersonRow() {
        PersonDBManager db = new PersonDBManager(RuntimeEnvironment.getApplication());
        assertNull(db.getPerson());
        PersonBean p = new PersonBean();
        p.setU_account("13800000001");
        p.setTranseform_user_status(1);
        p.setIs_pay_money(2);
        db.savePerson(p);
        p.setTranseform_user_status(4);
        db.savePerson(p);
        PersonBean read = db.getPerson();
        assertEquals("13800000001", read.getU_account());
        assertEquals(4, read.getTranseform_user_status());
        assertEquals(2, read.getIs_pay_money());
        db.deletePerson();
        assertNull(db.getPerson());
    }
}
